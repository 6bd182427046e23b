package com.miterex.whotouchedmyphone.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miterex.whotouchedmyphone.IMain;
import com.miterex.whotouchedmyphone.MainActivity;
import com.miterex.whotouchedmyphone.R;
import com.miterex.whotouchedmyphone.utils.LogUtils;
import com.miterex.whotouchedmyphone.utils.PasswordUtils;

/**
 * Asks for the app password before the settings screen is shown.
 */
public class PasswordFragmenttype extends Fragment {
    private final String TAG = "PasswordFragment";
    private TextInputEditText passwordView;
    private IMain delegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_password, container, false);
        passwordView = layout.findViewById(R.id.password_field);
        layout.findViewById(R.id.unlock_button).setOnClickListener(new UnlockClickListener());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.password_title);
        delegate.hideUpNavigation();
    }

    /**
     * Requires the host to be a MainActivity, like SettingsFragmentAPP.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        delegate = (MainActivity) context;
    }

    class UnlockClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            String password = passwordView.getText().toString();
            if (password.isEmpty()) {
                Toast.makeText(getActivity(), R.string.password_empty, Toast.LENGTH_SHORT).show();
            } else if (PasswordUtils.checkPassword(password)) {
                LogUtils.debug(TAG, "unlocked");
                delegate.onUnlock();
            } else {
                Toast.makeText(getActivity(), R.string.password_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
