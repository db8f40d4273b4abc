/*
 * Registration step where the user enters a two-part car license plate and picks a brand, model
 * and year. onCreate starts two web fetches: one pre-fills the fields from stored car data, and
 * the other loads the brand and model list that feeds a chain of brand, model and year dialogs. On
 * the agree button, the inputs are validated, copied into RegistrationUserInfoActivity.mUserInfo,
 * and the pager is advanced through the static handler given to newInstance; the fill-in-later
 * button sends the same message without saving. Both fetch callbacks write to views assigned in
 * onViewCreated, so their results are expected after the view exists.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.account.model.CarModelServer;
import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.UtilityApi;
import com.tortafen.account.utility.VersionHelper;
import com.tortafen.account.utility.googleAnalytics.BaseGoogleAnalytics;
import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.GetCarBrandModelParse;
import com.tortafen.account.web.parse.GetCarInformationParse;
import com.tortafen.account.web.post.CarBrandModelPost;
import com.tortafen.account.web.post.GetCarInformationPost;
import com.tortafen.account.widget.RegisterAlertDialog;
import com.tortafen.accountsystem.R;
import com.tortafen.api.login.utils.CarLicenseEditText;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.util.ArrayList;
import java.util.Calendar;

public class KeyinCarInfoFragment extends Fragment {

    /**
     * Null until fetchCarBrandModel succeeds; its order defines the indices that the brand dialog
     * passes to showCarTypeDialog.
     */
    ArrayList<CarModelServer> carInfoList;
    /**
     * Latest text of each plate field, captured on every change and read by the upper-casing
     * runnables.
     */
    String carLincese_first_str;
    String carLincese_second_str;

    CarLicenseEditText mCarLicenseFirstNumber;
    CarLicenseEditText mCarLicenseSecondNumber;
    TextView mCarBrand;
    TextView mCarType;
    TextView mCarYear;

    /**
     * Static, so the handler from the most recent newInstance call is shared by every instance of
     * this fragment.
     */
    private static Handler mHandlerViewPager;

    Handler handler = new Handler();

    /**
     * Stores the pager handler before constructing the fragment; both buttons later send message 3
     * to it.
     */
    public static final KeyinCarInfoFragment newInstance(Handler Handler) {
        mHandlerViewPager = Handler;
        return new KeyinCarInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both requests start before onCreateView; their success callbacks use views that are only
        // found in onViewCreated.
        fetchCarInformation(getActivity());
        fetchCarBrandModel(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_keyin_carinfo, container, false);
    }

    private void fetchCarInformation(final Activity activity) {

        new VelveRaDialogWebAsyncTask<GetCarInformationParse>(activity,
                new WebAgentCallback<GetCarInformationParse>() {
                    @Override
                    public GetCarInformationParse getWebAgentResult() throws Exception {
                        GetCarInformationPost infoPost;

                        // A user with an account sends the plain request; without an account, the
                        // device passcode is sent instead. fetchCarBrandModel makes the same
                        // choice.
                        UserInfo userInfo = KingwayAccountSdk.getUserInfo(activity);

                        if (UtilityApi.checkStringNotEmpty(userInfo.getAccount())) {
                            infoPost = new GetCarInformationPost(activity);
                        } else {
                            String passcode = KingwayAccountSdk.getPasscodeByDeviceId(activity);
                            infoPost = new GetCarInformationPost(activity, passcode);
                        }

                        return WebAgent.getCarInformation(activity, infoPost);

                    }
                }
        ).setWebCallback(new WebCallback<GetCarInformationParse>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResultSucceed(GetCarInformationParse result) {

                // Only result code 1 fills the fields; any other code leaves them unchanged.
                if(result.getResultCode() == 1){

                    String licenseNo = result.getVehicleLicense();
                    // A plate stored as "ABC-1234" splits into one part per field; any other
                    // number of dash-separated parts leaves the plate fields untouched, while
                    // brand, model and year are still filled.
                    String[] licenseNoArray = licenseNo.split("-");

                    if(licenseNoArray.length == 2) {

                        mCarLicenseFirstNumber.setText(licenseNoArray[0]);
                        mCarLicenseSecondNumber.setText(licenseNoArray[1]);

                    }

                    mCarBrand.setText(result.getBrand());
                    mCarType.setText(result.getModel());
                    mCarYear.setText(result.getManufactureYear());

                }

            }

            @Override
            public void onResultFail() {
            }

            @Override
            public void onResultFinal() {
            }
        }).execute();

    }

    private void fetchCarBrandModel(final Activity activity) {

        new VelveRaDialogWebAsyncTask<GetCarBrandModelParse>(activity,
                new WebAgentCallback<GetCarBrandModelParse>() {
                    @Override
                    public GetCarBrandModelParse getWebAgentResult() throws Exception {
                        CarBrandModelPost infoPost;

                        UserInfo userInfo = KingwayAccountSdk.getUserInfo(activity);

                        if (UtilityApi.checkStringNotEmpty(userInfo.getAccount())) {
                            infoPost = new CarBrandModelPost(activity);
                        } else {
                            String passcode = KingwayAccountSdk.getPasscodeByDeviceId(activity);
                            infoPost = new CarBrandModelPost(activity, passcode);
                        }

                        return WebAgent.getCarBrandModelData(activity, infoPost);

                    }
                }
        ).setWebCallback(new WebCallback<GetCarBrandModelParse>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResultSucceed(GetCarBrandModelParse result) {

                // A fresh list is built on each success, replacing any earlier one.
                carInfoList = new ArrayList<CarModelServer>();

                // In the Hyundai Ioniq build, only entries whose brand name matches "HYUNDAI"
                // ignoring case are kept, so "Hyundai" also passes.
                if(VersionHelper.isHyundaiIoniqVersion(activity)) {

                    for (CarModelServer carModelServer : result.getCarModelServers()) {
                        if (carModelServer.getBrandName().equalsIgnoreCase("HYUNDAI")) {
                            carInfoList.add(carModelServer);
                        }
                    }

                } else {
                    carInfoList = result.getCarModelServers();
                }

                // Field click listeners are attached only here, so the dialogs cannot open before
                // carInfoList exists.
                setDialogListener();
            }

            @Override
            public void onResultFail() {
                // Only the brand list fetch tells the user about a failed request; a failed
                // pre-fill fetch shows nothing.
                com.tortafen.api.utility.UtilityApi.showToast(activity, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {
            }
        }).execute();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before the fetch callbacks or the dialog listeners touch the view
        // fields.
        findViews(view);

        // Skipping advances the pager with the same message as a successful submit, but writes
        // nothing to mUserInfo.
        view.findViewById(R.id.button_fillin_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseGoogleAnalytics.setGaClickEvent(getActivity(),
                        R.string.ga_category_vehicle_data, R.string.ga_action_vehicle_data_refill);

                mHandlerViewPager.sendEmptyMessage(3);

            }
        });

        view.findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseGoogleAnalytics.setGaClickEvent(getActivity(),
                        R.string.ga_category_vehicle_data, R.string.ga_action_vehicle_data_next);

                checkUserInfoBeforeSend();
            }
        });

    }

    /**
     * All three fields open the brand dialog, so changing any one of them restarts the full brand,
     * model and year sequence.
     */
    void setDialogListener(){

        mCarBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarBrandDialog();

            }
        });
        mCarType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarBrandDialog();
            }
        });
        mCarYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarBrandDialog();
            }
        });

    }

    void showCarBrandDialog(){

        ArrayList<String> carBrandList = new ArrayList<String>();
        // Names are upper-cased for display only; position i still matches carInfoList.get(i).
        for(int i=0; i < carInfoList.size(); i++){
            carBrandList.add(carInfoList.get(i).getBrandName().toUpperCase());
        }
        String[] infoList = carBrandList.toArray(new String[carBrandList.size()]);

        RegisterAlertDialog mCarBrandDialog = new RegisterAlertDialog(getActivity(),
                getActivity().getString(R.string.register_choose_carinfo_brand), infoList);
        mCarBrandDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
            @Override
            public void onTextChange(String targetText, int which) {
                mCarBrand.setText(targetText);
                // which is the tapped row index; it is valid for carInfoList because both lists
                // share the same order.
                showCarTypeDialog(which);
            }

            @Override
            public void onNextChange(int nextPage) {
            }
        });
        mCarBrandDialog.show();

    }

    void showCarTypeDialog(int which){

        // Models come from the chosen brand's entry, so which must be an index from the brand
        // dialog.
        ArrayList<String> carTypeList = carInfoList.get(which).getBrandModel();
        final String[] infoList = carTypeList.toArray(new String[carTypeList.size()]);

        final RegisterAlertDialog mCarTypeDialog = new RegisterAlertDialog(getActivity(),
                getActivity().getString(R.string.register_choose_carinfo_type), infoList);
        mCarTypeDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
            @Override
            public void onTextChange(String targetText, int which) {
                mCarType.setText(targetText);
                // Choosing a model goes straight on to the year dialog.
                showCarYearDialog();
            }

            @Override
            public void onNextChange(int nextPage) {
            }
        });
        mCarTypeDialog.show();

    }

    void showCarYearDialog(){

        ArrayList<String> carYearList = new ArrayList<String>();
        // Years run from the current year down to 1980 inclusive, newest first; a current year 30
        // years past 1980 gives 31 entries.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for(int i=year; i>=1980; i--){
            carYearList.add(String.valueOf(i));
        }
        String[] infoList = carYearList.toArray(new String[carYearList.size()]);

        RegisterAlertDialog mCarYearDialog = new RegisterAlertDialog(getActivity(),
                getActivity().getString(R.string.register_choose_carinfo_year), infoList);
        mCarYearDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
            @Override
            public void onTextChange(String targetText, int which) {
                mCarYear.setText(targetText);

            }

            @Override
            public void onNextChange(int nextPage) {
            }
        });
        mCarYearDialog.show();

    }

    private void findViews(View view) {

        mCarLicenseFirstNumber = (CarLicenseEditText) view.findViewById(R.id.register_car_license_first);
        mCarLicenseFirstNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                carLincese_first_str = mCarLicenseFirstNumber.getText().toString();

                // Each lowercase ASCII letter (codes 97 to 122, 'a' to 'z') posts another
                // FirstUpperCase run 300 ms later, so "ab1" posts two runs. The runnable's own
                // setText fires this watcher again, but the upper-cased text contains no lowercase
                // ASCII letters, so no further run is posted.
                for(int i = 0 ; i < carLincese_first_str.length(); i++){
                    if(carLincese_first_str.charAt(i) + 0 >= 97 && carLincese_first_str.charAt(i) + 0 <= 122){
                        handler.postDelayed(FirstUpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCarLicenseSecondNumber = (CarLicenseEditText) view.findViewById(R.id.register_car_license_second);
        mCarLicenseSecondNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                carLincese_second_str = mCarLicenseSecondNumber.getText().toString();

                // Same upper-casing as the first field, here using SecondUpperCase.
                for(int i = 0 ; i < carLincese_second_str.length(); i++){
                    if(carLincese_second_str.charAt(i) + 0 >= 97 && carLincese_second_str.charAt(i) + 0 <= 122){
                        handler.postDelayed(SecondUpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCarBrand = (TextView) view.findViewById(R.id.register_car_brand);

        mCarType = (TextView) view.findViewById(R.id.register_car_type);

        mCarYear = (TextView) view.findViewById(R.id.register_car_year);

    }

    /**
     * Replaces the field text with its upper-case form and places the cursor at the length of the
     * captured text.
     */
    Runnable FirstUpperCase = new Runnable() {
        @Override
        public void run() {
            mCarLicenseFirstNumber.setText(carLincese_first_str.toUpperCase());
            mCarLicenseFirstNumber.setSelection(carLincese_first_str.length());
        }
    };

    Runnable SecondUpperCase = new Runnable() {
        @Override
        public void run() {
            mCarLicenseSecondNumber.setText(carLincese_second_str.toUpperCase());
            mCarLicenseSecondNumber.setSelection(carLincese_second_str.length());
        }
    };

    /**
     * If the plate format check fails, carLincense stays null, so the completeness check below
     * also fails and its toast follows the format toast.
     */
    private void checkUserInfoBeforeSend() {

        String carBrand = mCarBrand.getText().toString();
        String carType = mCarType.getText().toString();
        String carYear = mCarYear.getText().toString();

        String carLincense = null;

        if (checkLincenseFormat(mCarLicenseFirstNumber, mCarLicenseSecondNumber)) {

            String carLincense_first_str = mCarLicenseFirstNumber.getText().toString();
            String carLincense_second_str = mCarLicenseSecondNumber.getText().toString();
            carLincense = String.format("%s-%s", carLincense_first_str, carLincense_second_str);

        } else {
            com.tortafen.api.utility.UtilityApi.showToast(getActivity(), "車牌格式錯誤");
        }


        // All four values must be non-empty before anything is stored; otherwise nothing is
        // written and the pager is not advanced.
        if (com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(carBrand) &&
                com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(carType) &&
                com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(carYear) &&
                com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(carLincense)) {


            // Values are stored on the static user info held by RegistrationUserInfoActivity, not
            // on this fragment.
            RegistrationUserInfoActivity.mUserInfo.setCarBrands(carBrand);
            RegistrationUserInfoActivity.mUserInfo.setCarType(carType);
            RegistrationUserInfoActivity.mUserInfo.setCarYear(carYear);
            RegistrationUserInfoActivity.mUserInfo.setVehicleLicense(carLincense);

            mHandlerViewPager.sendEmptyMessage(3);
        }else {
            com.tortafen.api.utility.UtilityApi.showToast(getActivity(), "請填寫汽車資料");
        }
    }

    /**
     * True only when both plate parts are non-empty and each passes CarLicenseEditText.isFormat.
     */
    private boolean checkLincenseFormat(CarLicenseEditText editTextFirst, CarLicenseEditText editTextSecond) {

        if (!editTextFirst.isEmpty() && !editTextSecond.isEmpty() & editTextFirst.isFormat() && editTextSecond.isFormat()) {

            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        // Reports the page-view stop to analytics before the fragment's own stop handling runs.
        BaseGoogleAnalytics.onStopGaPageView(getActivity());

        super.onStop();
    }

}
