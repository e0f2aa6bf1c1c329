/*
 * Persists the user's privacy-policy answer in the private "setting_data_" preferences.
 * isAcceptedPrivacyPolicy reads false when nothing is stored, and isPrivacyPolicyAnswered tells
 * "never asked" apart from "declined" by checking whether the key exists. Constructor errors are
 * sent to Crashlytics.
 */
package ru.evdano.sort;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DataUtil {
    public DataUtil(Context context) {
        try {
            mContext = context;
            sharedPreferencesSetting = mContext.getSharedPreferences("setting_data_", Context.MODE_PRIVATE);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    private Context mContext;
    private SharedPreferences sharedPreferencesSetting;
    private static final String ACCEPTED_PRIVACY_POLICY = "ACCEPTED_PRIVACY_POLICY";

    public void setAcceptedPrivacyPolicy(boolean agree) {
        SharedPreferences.Editor editor = sharedPreferencesSetting.edit();
        editor.putBoolean(ACCEPTED_PRIVACY_POLICY, agree);
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // value.
        editor.apply();
    }
    public boolean isAcceptedPrivacyPolicy() {
        return sharedPreferencesSetting.getBoolean(ACCEPTED_PRIVACY_POLICY,false);
    }

    public boolean isPrivacyPolicyAnswered() {
        return sharedPreferencesSetting.contains(ACCEPTED_PRIVACY_POLICY);
    }
}
