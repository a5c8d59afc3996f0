/*
 * Keeps one MQTT connection to a host from a fetched list, subscribes to the game's two
 * notification topics, and passes each incoming protobuf notice to the handlers registered under
 * its action name. start() saves the context, registers a network receiver, fetches hosts if none
 * are stored, connects, and only after a successful connect subscribes and starts the
 * ReconnectHandler. Failed connects and lost connections go through attemptReconnect(), which
 * queues retries on the ReconnectHandler. The hasStarted and isConnecting flags gate connect(), so
 * nothing connects before start() or after stop(). A GameOnlineEvent for another player
 * disconnects, reconnects with a new client id and subscribes again.
 */
package com.ixriza.sdk.longlink

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import com.google.protobuf.LongLink
import com.ixriza.sdk.component.util.EncryptUtil
import com.ixriza.sdk.component.util.JsonUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.provider.AccountProvider
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.identifier.IxriZaIdentifier
import com.ixriza.sdk.service.eventbus.GameOnlineEvent
import java.util.concurrent.CopyOnWriteArraySet
import java.util.regex.Pattern
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The constructor is private, so the companion's lazy instance is the only one and the EventBus
 * registration in init runs once.
 */
class LongLinkManager private constructor() {
    /**
     * Filled once by IpFetcher on the first start; stop() resets the entries but keeps them, so
     * later starts skip the fetch.
     */
    private val hostList: MutableList<IpItem> = mutableListOf()
    /**
     * Computed at construction from the game app id, so a later change of app id is not picked up.
     */
    private val topicList: List<String> = listOf(
        IxriZaCore.getGameAppId() + "_notification_single",
        IxriZaCore.getGameAppId() + "_notification_all",
    )
    /**
     * Set by selectAvailableHost(); connect() builds the server URI from this field even when a
     * host argument is passed.
     */
    internal var currentHost: IpItem? = null
    /**
     * Action name to handler set; copy-on-write sets let messageArrived iterate while handlers are
     * added or removed, and a lambda added twice is stored once.
     */
    private val actionHandlers = mutableMapOf<String, CopyOnWriteArraySet<((String, Map<String, Any?>) -> Unit)>>()
    private var context: Context? = null
    /**
     * Player the current client id was built for; online() compares incoming events against it and
     * connect() refreshes it.
     */
    private var playerId: String = IxriZaCore.getGamePlayerId()

    /**
     * Volatile because Paho listener callbacks clear it while connect() reads it to refuse a
     * second attempt in flight.
     */
    @Volatile
    internal var isConnecting: Boolean = false
    private var hasStarted: Boolean = false
    private var mqttAndroidClient: MqttAndroidClient? = null
    internal val reconnectHandler: ReconnectHandler by lazy {
        ReconnectHandler()
    }

    /**
     * Registered once in tryInit and nulled in stop(), so the next start() registers a fresh
     * receiver.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    init {
        EventBus.getDefault().register(this)
    }

    // ===== Utility functions =====

    private fun resetHostStatus() {
        // Calls reset() on every host so a later start() can select from the whole list again.
        hostList.forEach { it.reset() }
    }

    private fun selectAvailableHost(): IpItem? {
        // Picks the first host in list order whose status byte is 1, e.g. statuses [0, 1, 1] pick
        // the second; with none, currentHost becomes null.
        currentHost = hostList.firstOrNull { it.status == 1.toByte() }
        return currentHost
    }

    // ===== Connection control =====

    private fun tryInit(
        context: Context,
        callback: () -> Unit,
    ) {
        if (networkChangeReceiver == null) {
            val intentFilter = IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            }
            networkChangeReceiver = NetworkChangeReceiver().also {
                context.registerReceiver(it, intentFilter)
            }
        }

        if (mqttAndroidClient?.isConnected != true) {
            // With no stored hosts the connect waits for the asynchronous fetch; otherwise it
            // connects at once.
            if (hostList.isEmpty()) {
                IpFetcher.fetchIpList {
                    hostList.addAll(it)
                    connect(context, connectionCallback = { state: Boolean ->
                        if (state) {
                            // The callback runs only on success; failures are retried from inside
                            // connect() through attemptReconnect().
                            callback()
                        }
                    })
                }
            } else {
                connect(context, connectionCallback = { state: Boolean ->
                    if (state) {
                        callback()
                    }
                })
            }
        } else {
            // Already connected, so the callback runs directly without a new connect.
            callback()
        }
    }

    internal fun attemptReconnect() {
        LogUtil.d(TAG, "reconnect")
        LogUtil.d(TAG, "NetWorkUtil.isConnected:${NetWorkUtil.isConnected()}")
        LogUtil.d(TAG, "mqttAndroidClient?.isConnected:${mqttAndroidClient?.isConnected}")
        // While the device has a network, the handler is reset before a retry is queued.
        if (NetWorkUtil.isConnected()) {
            reconnectHandler.reset()
        }

        if (mqttAndroidClient?.isConnected == true) {
            return
        }

        // The context is saved by start(); without it no retry is queued.
        context ?: return

        reconnectHandler.submit()
    }

    /**
     * Acts only while connected, and connects again whether the disconnect succeeds or fails, so
     * the new client id carries the latest player id.
     */
    private fun changePlayer(connectionCallback: (Boolean) -> Unit) {
        if (mqttAndroidClient?.isConnected == true) {
            LongLinkAnalytics.logDisConnect("changePlayer")
            mqttAndroidClient?.disconnect(
                null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        LongLinkAnalytics.logDisConnectResult(true)
                        connect(context, connectionCallback = connectionCallback)
                        LogUtil.d("$TAG disconnect onSuccess, reason: changePlayer")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        LongLinkAnalytics.logDisConnectResult(false, exception?.message)
                        connect(context, connectionCallback = connectionCallback)
                        LogUtil.d("$TAG onFailure:${Log.getStackTraceString(exception)}")
                    }
                },
            )
        }
    }

    internal fun connect(
        context: Context?,
        host: IpItem? = null,
        connectionCallback: (Boolean) -> Unit,
    ) {
        LogUtil.d(TAG, "connect isStarted:$hasStarted isConnecting:$isConnecting")
        // Guards run in order: not started, attempt in flight, already connected, no hosts, no
        // usable host; any of them ends the call silently.
        if (!hasStarted) {
            return
        }
        if (isConnecting) {
            return
        }
        if (mqttAndroidClient?.isConnected == true) {
            return
        }

        if (hostList.isEmpty()) {
            return
        }

        if (host == null && selectAvailableHost() == null) {
            return
        }

        currentHost?.let { LongLinkAnalytics.logConnect(it) }
        playerId = IxriZaCore.getGamePlayerId()
        // For app id "A1" and player "P9" the client id is "A1_P9".
        val clientId = "${IxriZaCore.getGameAppId()}_$playerId"
        val username =
            IxriZaIdentifier.getInstance(context).getSdId() + "_" + IxriZaCore.getSdkVersion() + "_" +
                    IxriZaCore.getGameAppId() + "_" +
                    AccountProvider.getUserId()

        val passwordRaw = username + "YOUR_PASSWORD_SALT"
        // The password is the MD5 of the username with a fixed suffix, so it changes whenever any
        // username part changes.
        val password = EncryptUtil.md5(passwordRaw)
        val uri = Uri.parse("${currentHost?.ip}:${currentHost?.port}")
        val serverUri = if (uri?.scheme?.startsWith("tcp") == true) {
            "${currentHost?.ip}:${currentHost?.port}"
        } else {
            "tcp://${currentHost?.ip}:${currentHost?.port}"
        }
        // A new client is built only when the server URI changes; the same host reuses the
        // existing client and its callback.
        if (mqttAndroidClient?.serverURI == null ||
            !TextUtils.equals(mqttAndroidClient?.serverURI, serverUri)
        ) {
            mqttAndroidClient =
                MqttAndroidClient(context, serverUri, clientId).also {
                    it.setCallback(MqttCallback())
                }
        }

        // 下面的配置必须存在，否则无法连接成功
        val options = MqttConnectOptions().apply {
            // Paho's own reconnect is off because retries go through attemptReconnect(); a
            // non-clean session asks the broker to keep this client id's subscriptions.
            isAutomaticReconnect = false
            isCleanSession = false
            keepAliveInterval = 60
            connectionTimeout = 30
            userName = username
            setPassword(password.toCharArray())
        }
        try {
            // Set before the asynchronous call and cleared in each listener branch or in the catch
            // below.
            isConnecting = true
            mqttAndroidClient?.connect(
                options,
                null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        LongLinkAnalytics.logConnectResult(true)
                        LogUtil.d(TAG, "connect onSuccess") // 连接成功
                        connectionCallback(true)
                        reconnectHandler.reset()
                        isConnecting = false
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        LongLinkAnalytics.logConnectResult(false, exception?.message)
                        isConnecting = false
                        LogUtil.d("$TAG onFailure:${Log.getStackTraceString(exception)}") // 连接失败
                        // 客户端已处于连接状态，所以不需要重连
                        var bypassReconnect =
                            asyncActionToken?.exception?.reasonCode?.toShort() == MqttException.REASON_CODE_CLIENT_CONNECTED
                        if (!bypassReconnect) {
                            attemptReconnect()
                        }
                    }
                },
            )
        } catch (e: Exception) {
            // A synchronous failure clears the flag but queues no retry.
            isConnecting = false
            LogUtil.d(TAG, Log.getStackTraceString(e))
        }
    }

    /**
     * Inner class so the callbacks can read hasStarted and actionHandlers of the manager.
     */
    private inner class MqttCallback : MqttCallbackExtended {
        override fun connectionLost(cause: Throwable?) {
            LongLinkAnalytics.logConnectionLost(cause?.message)
            LogUtil.d(TAG, "isStarted: $hasStarted connectionLost:${cause?.message}") // 连接丢失，进行重连
            // After stop() the flag is false, so a loss seen then queues no retry.
            if (hasStarted) {
                attemptReconnect()
            }
        }

        override fun messageArrived(
            topic: String?,
            message: MqttMessage?,
        ) { // 接收消息 当客户端有消息发布到该客户端所订阅的任一topic，该方法被调用
            try {
                message?.payload?.let {
                    // The payload is a LongLink.Notice; its custom string carries the action name
                    // and the JSON data.
                    val notice = LongLink.Notice.parseFrom(it)
                    parseActionParams(notice.custom).let { params ->
                        LogUtil.d("$TAG messageArrived:$topic custom:${notice.custom}")
                        // An empty action, as from EMPTY, dispatches nothing, and an action with
                        // no registered set is skipped.
                        if (params.action.isNotEmpty()) {
                            // Each handler gets the topic, or "" when it is null, plus the data
                            // map; an exception from a handler lands in the catch below and skips
                            // the handlers after it.
                            actionHandlers[params.action]?.forEach { handler ->
                                handler.invoke(topic ?: "", params.data)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                LogUtil.e(TAG, "parse from proto failed:$ex")
            }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) { // 当消息发送完成（客户端发送QoS0的消息不会触发）或订阅消息（服务器回应确保消息被其成功接收）时调用。
            LogUtil.d("$TAG deliveryComplete")
        }

        override fun connectComplete(
            reconnect: Boolean,
            serverURI: String?,
        ) {
            LogUtil.d("$TAG connectComplete(reconnect: $reconnect, serverURI: $serverURI)")
        }
    }

    private fun doSubscribe(topics: List<String>) {
        // Every topic is subscribed at QoS 0 in a single call.
        mqttAndroidClient?.subscribe(
            topics.toTypedArray(),
            IntArray(topics.size) { 0 },
            null,
            object : IMqttActionListener {

                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    LogUtil.d("$TAG subscribe Success")
                    LongLinkAnalytics.logSubscribeResult(true)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LogUtil.d("$TAG onFailure:${Log.getStackTraceString(exception)}") // 订阅失败
                    LongLinkAnalytics.logSubscribeResult(false, exception?.message)
                }
            },
        )
    }

    /**
     * res://action=xxx&data={}
     */
    fun parseActionParams(custom: String): ActionParams {
        try {
            val regex = "res://action=(\\S+)&data=(\\{[\\S\\s]*\\})\\S*"
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(custom)
            // matches() needs the whole string to fit the pattern, so any other prefix yields
            // EMPTY.
            return if (matcher.matches()) {
                ActionParams(
                    matcher.group(1) ?: "",
                    JsonUtil.jsonToMap(matcher.group(2)),
                )
            } else {
                EMPTY
            }
        } catch (e: Exception) {
            LogUtil.d(TAG, "parseActionParams failed:$e")
            // Invalid JSON or any other failure also yields EMPTY instead of throwing.
            return EMPTY
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun online(onlineEvent: GameOnlineEvent) {
        // An event for the same player id is ignored; only a change of player reconnects.
        if (!TextUtils.equals(onlineEvent.playerId, playerId)) {
            changePlayer {
                if (it && topicList.isNotEmpty()) {
                    doSubscribe(topicList)
                }
            }
        }
    }

    fun start(context: Context) {
        // Repeated calls while started do nothing; stop() must run before another start().
        if (hasStarted) {
            return
        }
        hasStarted = true
        this.context = context
        LongLinkAnalytics.logStart()
        // Subscribing and starting the reconnect handler wait for the first successful connect.
        tryInit(context) {
            doSubscribe(topicList)
            // The handler gets the shared host list, and its callback starts the alarm service
            // with the saved context.
            reconnectHandler.start(hostList) {
                startLongLinkAlarmService(context)
            }
        }
    }

    fun stop() {
        try {
            LogUtil.d(TAG, "stop longlink service")
            LongLinkAnalytics.logStop()
            // Cleared first, so a connectionLost raised during the disconnect below queues no
            // retry.
            hasStarted = false
            reconnectHandler.stop()
            resetHostStatus()
            // Detaching the callback keeps messages and losses from reaching this manager after
            // stop.
            mqttAndroidClient?.setCallback(null)
            mqttAndroidClient?.disconnect()
            mqttAndroidClient = null
            // Any exception here, such as unregistering a receiver that is not registered, is only
            // logged and skips the remaining steps.
            context?.unregisterReceiver(networkChangeReceiver)
            networkChangeReceiver = null
        } catch (ex: Exception) {
            LogUtil.d(Log.getStackTraceString(ex))
        }
    }

    fun registerActionHandler(
        action: String,
        handler: (String, Map<String, Any?>) -> Unit,
    ) {
        // Creates the handler set the first time an action is registered.
        actionHandlers[action]
            ?: CopyOnWriteArraySet<(String, Map<String, Any?>) -> Unit>().also { actionHandlers[action] = it }
        actionHandlers[action]?.add(handler)
    }

    fun registerActionHandlers(
        actions: List<String>,
        handler: (String, Map<String, Any?>) -> Unit,
    ) {
        actions.forEach { action ->
            actionHandlers[action]
                ?: CopyOnWriteArraySet<(String, Map<String, Any?>) -> Unit>().also { actionHandlers[action] = it }
            actionHandlers[action]?.add(handler)
        }
    }

    fun unRegisterActionHandler(
        action: String,
        handler: (String, Map<String, Any?>) -> Unit,
    ) {
        // Removing the last handler leaves an empty set in the map, which messageArrived then
        // iterates with no effect.
        actionHandlers[action]?.remove(handler)
    }

    fun unRegisterActionHandlers(
        actions: List<String>,
        handler: (String, Map<String, Any?>) -> Unit,
    ) {
        actions.forEach {
            actionHandlers[it]?.remove(handler)
        }
    }

    companion object {
        private const val TAG = "LongLinkManager"

        /**
         * Synchronized lazy creation gives one instance even when several threads ask for it
         * first.
         */
        val instance: LongLinkManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LongLinkManager()
        }
    }
}
