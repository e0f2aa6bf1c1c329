/*
 * Builds the settings dialog's view. The sound switch starts from the stored sound setting and
 * writes each change straight back through GameSyncManager; the close button only dismisses the
 * dialog.
 */
package ru.evdano.sort;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.evdano.sort.data.GameSyncManager;
import ru.evdano.sort.wat.model.SettingStatus;
import ru.evdano.sort.wat.model.SettingType;

/**
 * Settings dialog. Its sound switch shows and writes the setting that SoundManager.playIfEnabled
 * reads.
 */
public class FragmentSetting extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        Switch soundSwitch = root.findViewById(R.id.switch_sound);
        // The switch is checked only for ON, and any other status shows it off. It is set before
        // the listener is attached, so this first state is not written back as a change.
        soundSwitch.setChecked(GameSyncManager.INSTANCE.getSettingStatus(requireContext(), SettingType.SOUND) == SettingStatus.ON);
        soundSwitch.setOnCheckedChangeListener((button, isChecked) -> GameSyncManager.INSTANCE.setSettingStatus(
                requireContext(), SettingType.SOUND, isChecked ? SettingStatus.ON : SettingStatus.OFF));
        root.findViewById(R.id.btn_close).setOnClickListener(view -> dismiss());
        return root;
    }
}
