/*
 * The area-code picker's countries: openDatabase loads the table shipped in the assets
 * (uc_countries.csv) into an in-memory database, and each query hands its rows to the picker: a
 * group's title (a String) before its countries.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo

class CountryViewModel(application: Application) : AndroidViewModel(application) {
    val countriesLiveData = MutableLiveData<List<Any>>()
    private var database: SQLiteDatabase? = null

    fun openDatabase() {
        if (database != null) {
            return
        }
        database = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE country (name TEXT, area_code TEXT, hot INTEGER)")
            getApplication<Application>().assets.open(COUNTRIES_FILE).bufferedReader().useLines { lines ->
                lines.filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
                    val (name, areaCode, hot) = line.split(",")
                    execSQL("INSERT INTO country VALUES (?, ?, ?)", arrayOf(name, areaCode, hot.toInt()))
                }
            }
        }
    }

    fun closeDatabase() {
        database?.close()
        database = null
    }

    /**
     * The popular countries under the first title, every country by name under the second.
     */
    fun allCountriesGroup(hotTitle: String, allTitle: String) {
        val hot = query("SELECT name, area_code FROM country WHERE hot = 1 ORDER BY name", arrayOf())
        val all = query("SELECT name, area_code FROM country ORDER BY name", arrayOf())
        countriesLiveData.value = listOf(hotTitle) + hot + listOf(allTitle) + all
    }

    /**
     * The countries whose name or calling code holds the text.
     */
    fun searchCountries(text: String) {
        countriesLiveData.value = query(
            "SELECT name, area_code FROM country WHERE name LIKE ? OR area_code LIKE ? ORDER BY name",
            arrayOf("%$text%", "%$text%")
        )
    }

    private fun query(sql: String, args: Array<String>): List<CountryMobileAreaCodeInfo> {
        val db = database ?: return emptyList()
        return db.rawQuery(sql, args).use { cursor ->
            generateSequence { if (cursor.moveToNext()) CountryMobileAreaCodeInfo(cursor.getString(0), cursor.getString(1)) else null }
                .toList()
        }
    }

    override fun onCleared() {
        closeDatabase()
    }

    companion object {
        private const val COUNTRIES_FILE = "uc_countries.csv"
    }
}
