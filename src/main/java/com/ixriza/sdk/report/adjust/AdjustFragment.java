package com.ixriza.sdk.report.adjust;

import android.app.Fragment;

/**
 * The headless fragment that AdjustReportInstance adds to the game activity under the tag "adjust".
 */
public class AdjustFragment extends Fragment {
}
