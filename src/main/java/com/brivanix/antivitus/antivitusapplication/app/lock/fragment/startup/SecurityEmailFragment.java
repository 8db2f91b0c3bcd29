/*
 * Collects the security email for the setup wizard. onStart wires the field and the Finish button
 * and asks for runtime permissions; once GET_ACCOUNTS is granted, setAutoEmail may prefill the
 * field. Finish accepts text only if it matches Patterns.EMAIL_ADDRESS, and stores it in
 * mEmailText before notifying a StartUp activity. An empty field instead opens a tip dialog whose
 * confirm button finishes the step with mEmailText set to null. A refused permission leads to a
 * dialog that can open this app's system settings page.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.StartUp;

/**
 * Wizard step that collects an optional security email. If GET_ACCOUNTS is granted, an empty field
 * is prefilled from the first device account whose name matches an email address.
 */
public class SecurityEmailFragment extends Fragment implements WizardStep {

    private static final String GA_SCREEN_NAME = "安全邮件引导";

    private EditText mEmailView;
    private Button mFinishButton;

    /**
     * Assigned only when the step finishes: the validated address, or null when the step is
     * skipped through the tip dialog. It is also null before any finish.
     */
    private String mEmailText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_email, container, false);
        mEmailView = (EditText) view.findViewById(R.id.security_email);
        mFinishButton = (Button) view.findViewById(R.id.security_next);
        return view;
    }

    /**
     * Runs on every start, so the listeners are attached again and the permission check repeats
     * each time the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        initEmailView();
        // The listener is attached here too, so Finish works when the accounts are not granted.
        initFinishButton();
        mFinishButton.setEnabled(true);
        mFinishButton.requestFocus();
        requestPermission();
    }

    /**
     * Request code that onRequestPermissionsResult matches to handle this fragment's permission
     * request.
     */
    public static final int GRT_ACCOUNT_REQ_CODE = 123;

    /**
     * Requests four permissions through the fragment's own requestPermissions, so the result
     * arrives in this fragment's onRequestPermissionsResult. Both branches make the same request,
     * and the rationale branch also shows a toast. If GET_ACCOUNTS is already granted, the other
     * three are not requested and the field is prefilled at once.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
                this.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, GRT_ACCOUNT_REQ_CODE);
                Toast.makeText(getActivity(), R.string.applock_auto_email, Toast.LENGTH_SHORT).show();
            } else {
                this.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, GRT_ACCOUNT_REQ_CODE);
            }
        } else {
            setAutoEmail();
        }

    }

    /**
     * Only grantResults[0] is checked, which is GET_ACCOUNTS because it is first in the requested
     * array; the other three results are ignored. An empty result array, which the platform
     * delivers when the request is interrupted, counts as refused and shows the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case GRT_ACCOUNT_REQ_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("TAG","-----------授权---------------");
                    setAutoEmail();
                } else {
                    Log.e("TAG","-----------未授权---------------");
                    dialog().show();
                }
                break;
            default:
                break;
        }
    }

    public void setAutoEmail() {
        Account[] accounts = null;
        try {
            // Any exception while reading accounts is caught and printed, and the field keeps its
            // text.
            accounts = AccountManager.get(getActivity()).getAccounts();

            for (int i = 0; i < accounts.length; i++) {
                // Only an empty field is filled: the first account whose name matches an email
                // address wins. Otherwise the field is left as it is and only the button listener
                // is attached.
                if (mEmailView.length() == 0 && Patterns.EMAIL_ADDRESS.matcher(accounts[i].name).matches()) {
                    mEmailView.setText(accounts[i].name);
                    initFinishButton();
                    return;
                }
            }
            initFinishButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when GET_ACCOUNTS is refused. Being non-cancelable, it closes only through its two
     * buttons.
     */
    private Dialog dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("权限通知");
        builder.setMessage("请您开启相应的权限，避免部分功能不能正常使用");

        builder.setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSystemPermissionActivity(getActivity());
            }
        });

        builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Opens the system details page for this package. FLAG_ACTIVITY_NEW_TASK allows starting it
     * from any Context, and NO_HISTORY with EXCLUDE_FROM_RECENTS keeps that screen off the back
     * stack and out of recents.
     */
    public static void startSystemPermissionActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    private void initEmailView() {
        // The keyboard action validates without finishing the step. An empty or valid address just
        // hides the keyboard, and an invalid one sets an error on the field. Returning true
        // consumes the action in every case.
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String emailAddress = v.getText().toString();
                if (emailAddress.isEmpty()) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
                } else {
                    if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
                    } else {
                        mEmailView.setError(getResources().getString(R.string.applock_error_invalid_email));
                    }
                }
                return true;
            }
        });

        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error set by the keyboard action or by the Finish button.
                mEmailView.setError(null);
            }
        });
    }

    /**
     * Called from both onStart and setAutoEmail. Each call replaces the previous click listener
     * with an identical one, so the button behaves the same whichever ran last.
     */
    private void initFinishButton() {
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                String emailAddress = mEmailView.getText().toString();
                if (emailAddress.isEmpty()) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
                    createTipDialog().show();
                } else {
                    if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
                        // mEmailText is assigned only when the activity is a StartUp, right before
                        // onStepFinish, so getSecurityEmail already returns it during that call.
                        if (activity instanceof StartUp) {
                            mEmailText = mEmailView.getText().toString();
                            ((StartUp) activity).onStepFinish(SecurityEmailFragment.this);
                        }
                    } else {
                        mEmailView.setError(getResources().getString(R.string.applock_error_invalid_email));
                    }
                }
            }
        });
    }

    /**
     * Offered when Finish is pressed with an empty field. Confirming skips the email by clearing
     * mEmailText, so getSecurityEmail returns null, and then finishes the step.
     */
    private Dialog createTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.applock_notice);
        builder.setMessage(R.string.applock_notice_content);
        builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (getActivity() instanceof StartUp) {
                    mEmailText = null;
                    ((StartUp) getActivity()).onStepFinish(SecurityEmailFragment.this);
                }
            }
        });
        builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Replaces any existing arguments with a new Bundle holding only the title.
     */
    @Override
    public void setTile(@StringRes int resId) {
        Bundle args = new Bundle();
        args.putInt("wizard:title", resId);
        setArguments(args);
    }

    /**
     * getInt yields 0 if the key is absent. Throws if setTile never created the arguments.
     */
    @Override
    public int getTitle() {
        return getArguments().getInt("wizard:title");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Null unless Finish accepted a valid address. The tip dialog's confirm sets it back to null.
     */
    public String getSecurityEmail() {
        return mEmailText;
    }
}
