/*
 * Shows a PIN keypad for a locked app and lets the user through only when the digits typed match
 * the stored password. Each digit is appended to Password, and once its length equals the stored
 * password's length the entry is compared. A match broadcasts ACTION_APPLICATION_PASSED with the
 * locked package name from the launching intent and finishes; a mismatch clears the entry. A
 * recovery dialog can reveal the stored password after a correct security answer. Back leads to
 * the home screen rather than the locked app.
 */
package com.mirevel.applocker.privacysecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LockScreenActivity extends Activity implements View.OnClickListener
{
    /**
     * EXTRA_PACKAGE_NAME carries the package name taken from the BlockedPackageName extra.
     */
    public static final String ACTION_APPLICATION_PASSED = "com.mirevel.applocker.privacysecurity.applicationpassedtest";
    public static final String EXTRA_PACKAGE_NAME = "com.mirevel.applocker.privacysecurity.extra.package.name";

    ImageView           number_button_1;
    ImageView           number_button_2;
    ImageView           number_button_3;
    ImageView           number_button_4;
    ImageView           number_button_5;
    ImageView           number_button_6;
    ImageView           number_button_7;
    ImageView           number_button_8;
    ImageView           number_button_9;
    ImageView           number_button_0;
    TextView            password_field;
    TextView             textViewForgetPWD, textViewForgetPWD2;
    AppLockerPreference appLockerPreference;
    /**
     * Intent extra keys for whoever starts this activity. BlockedPackageName must be present,
     * since onCreate calls equals on it.
     */
    public static final String BlockedActivityName="locked activity name";
    public static final String BlockedPackageName="locked package name";
    /**
     * A per-instance counter, so it reads 1 after each onCreate.
     */
    public int createCount=0;
    public Boolean Passed=false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen);
        AdRequest adRequest=new AdRequest.Builder().build();
        AdView mAdView=(AdView)findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        createCount++;

        // Used only by the recovery dialog; verification goes through
        // AppLockerPreference.getInstance.
        appLockerPreference=new AppLockerPreference(getApplicationContext());

        textViewForgetPWD=(TextView)findViewById(R.id.textViewForgetPWD);
        textViewForgetPWD2=(TextView)findViewById(R.id.textViewForgetPWD2);

        System.out.println("getPackagename="+getIntent().getStringExtra(BlockedPackageName));
        // When the locked package is this app itself, textViewForgetPWD is shown; otherwise
        // textViewForgetPWD2 is shown. Only textViewForgetPWD gets a click listener.
        if(getIntent().getStringExtra(BlockedPackageName).equals(getPackageName())){
            textViewForgetPWD.setVisibility(View.VISIBLE);
            textViewForgetPWD2.setVisibility(View.GONE);
        }
        else{
            textViewForgetPWD.setVisibility(View.GONE);
            textViewForgetPWD2.setVisibility(View.VISIBLE);

        }

        System.out.println("this is the countof calling on create"+ createCount);
        password_field      =(TextView)findViewById(R.id.password_field);

        number_button_1     =(ImageView)findViewById(R.id.number_button_1);
        number_button_2     =(ImageView)findViewById(R.id.number_button_2);
        number_button_3     =(ImageView)findViewById(R.id.number_button_3);
        number_button_4     =(ImageView)findViewById(R.id.number_button_4);
        number_button_5     =(ImageView)findViewById(R.id.number_button_5);
        number_button_6     =(ImageView)findViewById(R.id.number_button_6);
        number_button_7     =(ImageView)findViewById(R.id.number_button_7);
        number_button_8     =(ImageView)findViewById(R.id.number_button_8);
        number_button_9     =(ImageView)findViewById(R.id.number_button_9);
        number_button_0     =(ImageView)findViewById(R.id.number_button_0);

        number_button_0.setOnClickListener(this);
        number_button_1.setOnClickListener(this);
        number_button_2.setOnClickListener(this);
        number_button_3.setOnClickListener(this);
        number_button_4.setOnClickListener(this);
        number_button_5.setOnClickListener(this);
        number_button_6.setOnClickListener(this);
        number_button_7.setOnClickListener(this);
        number_button_8.setOnClickListener(this);
        number_button_9.setOnClickListener(this);

        textViewForgetPWD.setOnClickListener(new View.OnClickListener() {


            public void onClick(View arg0) {
                View mylayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_getpwd_custom, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LockScreenActivity.this);
                final AlertDialog myDialog = alertDialogBuilder.create();
                myDialog.setTitle("Recover Password");
                myDialog.setView(mylayout, 0, 0, 0, 0);
                myDialog.show();

                final EditText editTextANS = (EditText) mylayout.findViewById(R.id.editTextANS);
                final Button ok=(Button)mylayout.findViewById(R.id.button_ok);
                editTextANS.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // OK is enabled only once the answer has at least two characters.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (editTextANS.getText().toString().length() >= 2)
                            ok.setEnabled(true);
                        else
                            ok.setEnabled(false);
                    }
                });

                // A non-empty answer closes the dialog and shows either the stored password or a
                // mismatch message. The final cancel runs either way.
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String ans = editTextANS.getText().toString();
                        if (!ans.equals("")) {
                            myDialog.dismiss();
                            if(appLockerPreference.checkSecurityAnswer(ans)) {
                                showAlert("Password", "Your password is " + appLockerPreference.getPassword());

                            }
                            else
                            {
                                showAlert("Password", "Your answer is not match, please try again.");
                            }

                        }
                        myDialog.cancel();
                    }
                });

                Button cancel = (Button) mylayout.findViewById(R.id.button_Cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myDialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * Maps each keypad button id to its digit; other ids are ignored.
     */
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.number_button_7:
                onNumberClick(7);

                break;

            case R.id.number_button_8:
                onNumberClick(8);

                break;

            case R.id.number_button_9:
                onNumberClick(9);

                break;

            case R.id.number_button_4:
                onNumberClick(4);

                break;
            case R.id.number_button_5:
                onNumberClick(5);

                break;
            case R.id.number_button_6:
                onNumberClick(6);

                break;
            case R.id.number_button_1:
                onNumberClick(1);

                break;

            case R.id.number_button_2:
                onNumberClick(2);

                break;

            case R.id.number_button_3:
                onNumberClick(3);

                break;

            case R.id.number_button_0:
                onNumberClick(0);
                break;
        }
    }


    public void onNumberClick(int number)
    {


        // Digits are joined as text, so leading zeros are kept: pressing 0, 4, 2 gives "042".
        Password+=""+number;
        password_field.setText(Password);

            // The check fires when the entry reaches the stored password's length. With a stored
            // "1234", the fourth digit triggers verification, and a wrong entry is wiped so the
            // next attempt starts fresh.
            if (Password.length() == passwordlength())
            {
                if(verifyPassword()) {
                    Passed=true;
                    test_passed();
                }
                else {
                    Passed=true;
                    Password="";
                    password_field.setText("");
                    Toast.makeText(getApplicationContext(), "Incorrect password, Please try again", Toast.LENGTH_SHORT).show();
                }
            }





    }

    private void test_passed()
    {
        // Broadcasts the unlocked package name so a receiver can tell which app passed, then
        // finish closes the lock screen.
        sendBroadcast(new Intent().setAction(ACTION_APPLICATION_PASSED).putExtra(EXTRA_PACKAGE_NAME, getIntent().getStringExtra(BlockedPackageName)));

        finish();
    }



    public boolean verifyPassword()
    {
        // Exact, case-sensitive match against the stored password, reread from preferences on each
        // call.
        return Password==null ? false : Password.equals(AppLockerPreference.getInstance(this).getPassword());
    }

    /**
     * Reread on every digit, so a changed password applies from the next keypress.
     */
    public int passwordlength()
    {
        return AppLockerPreference.getInstance(this).getPassword().length();
    }


    @Override
    public void onBackPressed()
    {
        // Starts the home screen and finishes, so back leads home rather than into the locked app.
        Intent i=new Intent();
        i.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
        finish();
    }




    /**
     * Digits entered so far; set back to empty after a wrong attempt.
     */
    public String Password="";

    /**
     * Builds a dialog with a single button that only dismisses it.
     */
    public void showAlert(String tit,String msg){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(tit);
        builder.setMessage(msg);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int id){
                dialog.dismiss();
            }
        });
        builder.show();

    }

}
