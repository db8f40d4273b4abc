/*
 * Third registration page, collecting optional profile data: a birthday from a date picker, an
 * email, and a gender and a city chosen from list dialogs. On the agree button the email is
 * checked, and all four values are copied as displayed text into
 * RegistrationUserInfoActivity.mUserInfo before message 2 goes to the pager's static Handler. The
 * fill-in-later button sends the same message without storing anything. Both buttons log an
 * analytics click event first. Selected values live only in the TextViews until
 * checkUserInfoBeforeSend reads them.
 */
package com.tortafen.account.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.DialogAgent;
import com.tortafen.account.utility.googleAnalytics.BaseGoogleAnalytics;
import com.tortafen.account.widget.RegisterAlertDialog;
import com.tortafen.accountsystem.R;
import com.tortafen.api.login.utils.EmailEditText;
import com.tortafen.api.login.utils.MemberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class KeyinUserInfoFragment extends Fragment {

    /**
     * Shared by all instances and set by newInstance, so the last call wins.
     */
    private static Handler mHandlerViewPager;
    private TextView mTextViewBirthday;
    private EmailEditText mEditTextEmail;
    private TextView mCity;

    private TextView mSex;

    /**
     * Formats the picked date with UserInfo.getBirthdayStringForView and shows it. birthdayDialog
     * later parses this text back, and it is saved as is, so the two UserInfo helpers must agree
     * on the format. monthOfYear arrives zero-based from DatePicker.
     */
    private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String strBirthday = UserInfo.getBirthdayStringForView(year, monthOfYear, dayOfMonth);
            mTextViewBirthday.setText(strBirthday);
        }
    };

    public static final KeyinUserInfoFragment newInstance(Handler apHandlerViewPager) {
        mHandlerViewPager = apHandlerViewPager;
        return new KeyinUserInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_keyin_userinfo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before listeners are attached because the listeners reference the
        // fields.
        findViews(view);
        setListeners(view);
        setupViews(view);
    }

    private void findViews(View view) {
        mTextViewBirthday = (TextView) view.findViewById(R.id.textview_birthday);
        mEditTextEmail = (EmailEditText) view.findViewById(R.id.edittext_email);

        mSex = (TextView) view.findViewById(R.id.register_sex);
        mCity = (TextView) view.findViewById(R.id.register_city);
    }

    private void setListeners(View view) {
        mTextViewBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                birthdayDialog();
            }
        });

        view.findViewById(R.id.button_fillin_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseGoogleAnalytics.setGaClickEvent(getActivity(),
                        R.string.ga_category_user_profile, R.string.ga_action_user_profile_refill);
                // Skips the page with the same message as a successful submit, but leaves
                // mUserInfo untouched.
                mHandlerViewPager.sendEmptyMessage(2);
            }
        });

        view.findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseGoogleAnalytics.setGaClickEvent(getActivity(),
                        R.string.ga_category_user_profile, R.string.ga_action_user_profile_next);
                checkUserInfoBeforeSend();
            }
        });

        mSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexDialog();
            }
        });

        mCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCityDialog();
            }
        });

    }

    void showSexDialog() {
        String[] sexList = new String[] {
                "不想說", "男", "女"
        };

        RegisterAlertDialog mSexDialog = new RegisterAlertDialog(getActivity(), getActivity().getString(R.string.register_choose_sex), sexList);
        // Choosing an option writes it into the gender field, and the dialog's next action opens
        // the city dialog, chaining the two pickers.
        mSexDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
            @Override
            public void onTextChange(String input, int index) {
                mSex.setText(input);
            }

            @Override
            public void onNextChange(int index) {
                showCityDialog();
            }
        });
        mSexDialog.show();
    }

    void showCityDialog() {
        // Each city_list entry holds comma-separated fields, and only the second is shown, so an
        // entry "A,B" lists "B". Every entry must therefore contain a comma.
        ArrayList<String> cityRawList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.city_list)));
        ArrayList<String> cityNameList = new ArrayList<String>();
        for(String s : cityRawList) {
            String cityName = s.split(",")[1];
            cityNameList.add(cityName);
        }
        String[] cityList = new String[cityNameList.size()];
        // toArray fills the presized array, giving the String[] that the dialog constructor takes.
        cityList = cityNameList.toArray(cityList);

        RegisterAlertDialog mCityDialog = new RegisterAlertDialog(getActivity(), getActivity().getString(R.string.register_choose_city), cityList);
        mCityDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
            @Override
            public void onTextChange(String input, int index) {
                mCity.setText(input);
            }

            // The city dialog is the last picker, so its next action does nothing.
            @Override
            public void onNextChange(int index) {

            }
        });
        mCityDialog.show();
    }

    private void setupViews(View view) {


    }

    private void birthdayDialog() {
        int myYear;
        int myMonth;
        int myDay;
        String currentBirthday = mTextViewBirthday.getText().toString();
        // An empty field opens the picker on today's date; otherwise the shown text is parsed back
        // into year, month and day. Both paths feed Calendar-style zero-based months, the
        // convention DatePickerDialog uses, so parseBirthdayData must return the month that way
        // too.
        if (currentBirthday.isEmpty()) {
            Calendar c = Calendar.getInstance();
            myYear = c.get(Calendar.YEAR);
            myMonth = c.get(Calendar.MONTH);
            myDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            int [] birthday = UserInfo.parseBirthdayData(currentBirthday);
            myYear = birthday[0];
            myMonth = birthday[1];
            myDay = birthday[2];
        }
        DatePickerDialog datePickerDialog = DialogAgent.getDatePickerDialog(getActivity(), myDateSetListener, myYear, myMonth, myDay);
        datePickerDialog.show();
    }

    private void checkUserInfoBeforeSend() {
        // The email is optional: an empty field or a well-formed address passes, and only a
        // non-empty malformed one blocks with an error. Birthday, gender and city are not
        // validated and are saved as whatever text the views hold, which may be empty.
        if (mEditTextEmail.isEmpty() || mEditTextEmail.isFormat()) {
            String birthday = mTextViewBirthday.getText().toString();
            String email = mEditTextEmail.getText().toString();
            String gender = mSex.getText().toString();
            String living = mCity.getText().toString();

            RegistrationUserInfoActivity.mUserInfo.setBirthday(birthday);
            RegistrationUserInfoActivity.mUserInfo.setGender(gender);
            RegistrationUserInfoActivity.mUserInfo.setEmail(email);
            RegistrationUserInfoActivity.mUserInfo.setLiving(living);
            mHandlerViewPager.sendEmptyMessage(2);
        } else {
            mEditTextEmail.setError(MemberUtils.getErrorMessageWithFontColor("Email格式錯誤"));
        }
    }
}
