/*
 * Completes SureOrderActivity for the AndroidAnnotations library: it fills helper and intent-extra
 * fields before the parent's onCreate runs, then binds layout views and listeners once the layout
 * is set, and offers a fluent IntentBuilder_ to launch the screen. In onCreate, this instance's
 * notifier is swapped in, init_ registers the activity as a view listener, gets each helper and
 * reads the extras, and then super.onCreate runs with those fields already set. After the old
 * notifier is restored, setContentView inflates the layout and fires the notifier, and
 * onViewChanged looks up views, attaches listeners and finally calls initView. The extras are read
 * again whenever setIntent is called.
 */
package com.evdetec.patient.order.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.managergoal.ManageGoal_;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.secret.UserSecret_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.push.JPushUtility_;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SureOrderActivity_ extends SureOrderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder setters and injectExtras_; a launcher and this screen agree
     * only through these exact strings, so renaming one side silently stops the value from
     * arriving.
     */
    public final static String IS_BACK_HOME_EXTRA = "isBackHome";
    public final static String M_FROM_SHOPPING_CART_EXTRA = "mFromShoppingCart";
    public final static String M_EXTRA_DOCTOR_EXTRA = "mExtraDoctor";
    public final static String M_MALL_GOODS_LIST_EXTRA = "mMallGoodsList";
    public final static String M_MALL_GOODS_EXTRA = "mMallGoods";
    public final static String M_SERVICE_TYPE_EXTRA = "mServiceType";
    public final static String M_EXTRA_ACTION_EXTRA = "mExtraAction";
    public final static String M_PATIENT_ID_EXTRA = "mPatientId";
    public final static String M_MANAGE_GOAL_ENTITY_EXTRA = "mManageGoalEntity";
    public final static String M_SPECIFICATIONS_ID_EXTRA = "mSpecificationsId";
    public final static String M_GOOD_ID_EXTRA = "mGoodId";
    public final static String M_PATIENT_EXTRA = "mPatient";
    /**
     * Owned by this instance: it holds the listener registered in init_ and is fired by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current static one and returns the
        // previous one, so the registerOnViewChangedListener call in init_ lands on
        // onViewChangedNotifier_; the old notifier is put back right after super.onCreate so later
        // registrations elsewhere do not attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate so the parent's onCreate already sees helpers and
        // extras; view fields are still null at that point because no layout has been set yet.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; it ends in onViewChanged, so view fields,
        // listeners and initView are only ready once the parent's onCreate has returned.
        setContentView(R.layout.activity_sure_order);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Sets every non-view field, in this order: listener registration, helper instances, then
     * extras; it runs once per onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which is onViewChangedNotifier_ because of
        // the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each helper is fetched with this activity as its context; whether a shared or a new
        // instance comes back is decided by that helper's own getInstance_.
        mRequestInterceptor = RequestInterceptor_.getInstance_(this);
        mApiProcess = ApiProcess_.getInstance_(this);
        mUserSecret = UserSecret_.getInstance_(this);
        mWheelViewUtility = WheelViewUtility_.getInstance_(this);
        mNetManager = NetManager_.getInstance_(this);
        mUserUtility = UserUtility_.getInstance_(this);
        mJPushUtility = JPushUtility_.getInstance_(this);
        mManagerGoal = ManageGoal_.getInstance_(this);
        mManageGoalUtility = ManageGoalUtility_.getInstance_(this);
        // Extras are read last, so values from the launching intent overwrite any field defaults
        // the parent declares.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The three factories differ only in which constructor they use, and that choice decides how
     * startForResult launches: from a support fragment, a platform fragment, or the context
     * itself.
     */
    public static SureOrderActivity_ .IntentBuilder_ intent(Context context) {
        return new SureOrderActivity_ .IntentBuilder_(context);
    }

    public static SureOrderActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SureOrderActivity_ .IntentBuilder_(fragment);
    }

    public static SureOrderActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SureOrderActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Looks up each view by id and casts it to its field type; an id missing from the layout
     * leaves the field null, while a view of another type at that id throws ClassCastException
     * here.
     */
    public void onViewChanged(HasViews hasViews) {
        mTextAddressInfo = ((TextView) hasViews.internalFindViewById(R.id.text_address_info));
        mTextUserName = ((TextView) hasViews.internalFindViewById(R.id.text_user_name));
        mTextUserTelephone = ((TextView) hasViews.internalFindViewById(R.id.text_user_telephone));
        mTextUserAddress = ((TextView) hasViews.internalFindViewById(R.id.text_user_address));
        mRelativeEditorAddress = ((RelativeLayout) hasViews.internalFindViewById(R.id.relative_editor_address));
        mRelativeMark = ((RelativeLayout) hasViews.internalFindViewById(R.id.relative_mark));
        mSwitchBill = ((UISwitchButton) hasViews.internalFindViewById(R.id.switch_if_bill));
        mLinearBill = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_bill));
        mLinearCorporationTax = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearCorporationTax));
        mLinearAllBill = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_all_bill));
        mTextDoctorName = ((TextView) hasViews.internalFindViewById(R.id.text_doctor_name));
        mTextDoctorTitle = ((TextView) hasViews.internalFindViewById(R.id.text_doctor_title));
        mTextDoctorHospital = ((TextView) hasViews.internalFindViewById(R.id.text_doctor_hospital));
        mTextHospitalGradle = ((EffectColorButton) hasViews.internalFindViewById(R.id.text_hospital_gradle));
        mImageDoctorAvatar = ((DoctorAvatarView) hasViews.internalFindViewById(R.id.imageLoader_user_avatar));
        mTextServiceName = ((TextView) hasViews.internalFindViewById(R.id.text_service_name));
        mTextServiceDueAmount = ((TextView) hasViews.internalFindViewById(R.id.text_service_due_amount));
        mTextServicePrice = ((TextView) hasViews.internalFindViewById(R.id.text_service_price));
        mImageServiceIcon = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_service_icon));
        mTextGoodsDescription = ((TextView) hasViews.internalFindViewById(R.id.text_goods_description));
        mTextGoodsMarketPrice = ((TextView) hasViews.internalFindViewById(R.id.text_goods_market_price));
        mTextGoodsSalePrice = ((TextView) hasViews.internalFindViewById(R.id.text_goods_sale_price));
        mTextGoodsTitle = ((TextView) hasViews.internalFindViewById(R.id.text_goods_title));
        mImageGoodsIcon = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_goods_icon));
        mTextDoctorNav = ((TextView) hasViews.internalFindViewById(R.id.text_doctor_nav));
        mEffectBtnExchangeDoctor = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_exchange_doctor));
        mItemCoupon = ((ItemLayout) hasViews.internalFindViewById(R.id.item_coupon));
        mEditBill = ((CleanableEditText) hasViews.internalFindViewById(R.id.edit_bill));
        mEditCorporationTax = ((EditText) hasViews.internalFindViewById(R.id.mEditCorporationTax));
        mCheckPersonal = ((CheckBox) hasViews.internalFindViewById(R.id.mCheckPersonal));
        mCheckCompany = ((CheckBox) hasViews.internalFindViewById(R.id.mCheckCompany));
        mTextDueAmount = ((TextView) hasViews.internalFindViewById(R.id.text_due_amount));
        mEditMark = ((CleanableEditText) hasViews.internalFindViewById(R.id.edit_mark));
        mLinearDoctorInforAll = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_doctor_info_all));
        mItemFreight = ((ItemLayout) hasViews.internalFindViewById(R.id.item_freight));
        mLinearJustGoods = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_just_goods));
        mItemGoodsTotalMoney = ((ItemLayout) hasViews.internalFindViewById(R.id.item_goods_total_money));
        mLinearGoods = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearGoods));
        mItemPayment = ((ItemLayout) hasViews.internalFindViewById(R.id.item_payment));
        mRadioCOD = ((RadioButton) hasViews.internalFindViewById(R.id.mRadioCOD));
        mRadioOnline = ((RadioButton) hasViews.internalFindViewById(R.id.mRadioOnline));
        mRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.mRadioGroup));
        mLinearIdNumber = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearIdNumber));
        mLinearRealName = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearRealName));
        mEditRealName = ((EditText) hasViews.internalFindViewById(R.id.mEditRealName));
        mEditIdNumber = ((EditText) hasViews.internalFindViewById(R.id.mEditIdNumber));
        mViewServicePhone = hasViews.internalFindViewById(R.id.mViewServicePhone);
        mEditServicePhone = ((CleanableEditText) hasViews.internalFindViewById(R.id.mEditServicePhone));
        // The confirm button is kept only in a local variable; nothing but its click listener is
        // bound.
        View view_effectBtn_sure_order = hasViews.internalFindViewById(R.id.effectBtn_sure_order);
        // All six click listeners forward to the parent's single onClick(View), which receives the
        // clicked view and must tell the six sources apart itself.
        if (mRelativeEditorAddress!= null) {
            mRelativeEditorAddress.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SureOrderActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mEffectBtnExchangeDoctor!= null) {
            mEffectBtnExchangeDoctor.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SureOrderActivity_.this.onClick(view);
                }

            }
            );
        }
        if (view_effectBtn_sure_order!= null) {
            view_effectBtn_sure_order.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SureOrderActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mRadioOnline!= null) {
            mRadioOnline.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SureOrderActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mRadioCOD!= null) {
            mRadioCOD.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SureOrderActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mEditMark!= null) {
            mEditMark.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SureOrderActivity_.this.onClick(view);
                }

            }
            );
        }
        // edit_bill is looked up again, this time as a TextView, because the watcher needs only
        // the TextView API; it is the same view object stored in mEditBill.
        TextView view = ((TextView) hasViews.internalFindViewById(R.id.edit_bill));
        if (view!= null) {
            view.addTextChangedListener(new TextWatcher() {


                public void afterTextChanged(Editable s) {
                    // The watcher passes the view, not the Editable, and fires after every change,
                    // including text set from code, so AfterTextChanged also runs while the screen
                    // fills the field itself.
                    SureOrderActivity_.this.AfterTextChanged(view);
                }

                // Only the after-change callback is used; the other two TextWatcher methods are
                // required by the interface and do nothing.
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // initView runs last so that every view field and listener above is already set when the
        // parent uses them.
        initView();
    }

    /**
     * Only keys present in the bundle overwrite a field, and a null bundle changes nothing; when
     * setIntent supplies an intent that lacks a key, the value from the earlier intent stays in
     * place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_BACK_HOME_EXTRA)) {
                isBackHome = extras_.getBoolean(IS_BACK_HOME_EXTRA);
            }
            if (extras_.containsKey(M_PATIENT_EXTRA)) {
                mPatient = ((Patient) extras_.getSerializable(M_PATIENT_EXTRA));
            }
            if (extras_.containsKey(M_MANAGE_GOAL_ENTITY_EXTRA)) {
                mManageGoalEntity = ((ManageGoalEntity) extras_.getSerializable(M_MANAGE_GOAL_ENTITY_EXTRA));
            }
            if (extras_.containsKey(M_PATIENT_ID_EXTRA)) {
                mPatientId = extras_.getString(M_PATIENT_ID_EXTRA);
            }
            if (extras_.containsKey(M_EXTRA_ACTION_EXTRA)) {
                mExtraAction = extras_.getString(M_EXTRA_ACTION_EXTRA);
            }
            if (extras_.containsKey(M_SERVICE_TYPE_EXTRA)) {
                // Read with getInt to match the int overload the builder uses; an int stored under
                // this key by another means would make getInt fall back to 0.
                mServiceType = extras_.getInt(M_SERVICE_TYPE_EXTRA);
            }
            if (extras_.containsKey(M_MALL_GOODS_EXTRA)) {
                mMallGoods = ((MallGoods) extras_.getSerializable(M_MALL_GOODS_EXTRA));
            }
            if (extras_.containsKey(M_MALL_GOODS_LIST_EXTRA)) {
                // Unchecked cast of the Serializable to ArrayList<MallGoods>: the element type is
                // not checked here, so a wrong element type fails only when an element is read.
                mMallGoodsList = ((ArrayList<MallGoods> ) extras_.getSerializable(M_MALL_GOODS_LIST_EXTRA));
            }
            if (extras_.containsKey(M_EXTRA_DOCTOR_EXTRA)) {
                mExtraDoctor = ((Doctor) extras_.getSerializable(M_EXTRA_DOCTOR_EXTRA));
            }
            if (extras_.containsKey(M_FROM_SHOPPING_CART_EXTRA)) {
                mFromShoppingCart = extras_.getBoolean(M_FROM_SHOPPING_CART_EXTRA);
            }
            if (extras_.containsKey(M_GOOD_ID_EXTRA)) {
                mGoodId = extras_.getInt(M_GOOD_ID_EXTRA);
            }
            if (extras_.containsKey(M_SPECIFICATIONS_ID_EXTRA)) {
                // Read with getSerializable and cast, so the boxed Integer from the builder comes
                // back as is and may be null, unlike mGoodId, which is always a primitive int.
                mSpecificationsId = ((Integer) extras_.getSerializable(M_SPECIFICATIONS_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Fluent builder for an Intent that targets SureOrderActivity_; at most one of the two
     * fragment fields is set, depending on the constructor, and each setter returns the builder so
     * calls can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SureOrderActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SureOrderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), SureOrderActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SureOrderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat forwards lastOptions and chooses the right call for the
                        // running API level itself, so this branch needs no version check.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Wraps the same context so the caller can chain further calls after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the matching key; setting the same key twice keeps
         * the last value, because Intent extras overwrite.
         */
        public SureOrderActivity_ .IntentBuilder_ isBackHome(boolean isBackHome) {
            return super.extra(IS_BACK_HOME_EXTRA, isBackHome);
        }

        public SureOrderActivity_ .IntentBuilder_ mPatient(Patient mPatient) {
            return super.extra(M_PATIENT_EXTRA, mPatient);
        }

        public SureOrderActivity_ .IntentBuilder_ mManageGoalEntity(ManageGoalEntity mManageGoalEntity) {
            return super.extra(M_MANAGE_GOAL_ENTITY_EXTRA, mManageGoalEntity);
        }

        public SureOrderActivity_ .IntentBuilder_ mPatientId(String mPatientId) {
            return super.extra(M_PATIENT_ID_EXTRA, mPatientId);
        }

        public SureOrderActivity_ .IntentBuilder_ mExtraAction(String mExtraAction) {
            return super.extra(M_EXTRA_ACTION_EXTRA, mExtraAction);
        }

        /**
         * Primitive int setter, matched by getInt in injectExtras_.
         */
        public SureOrderActivity_ .IntentBuilder_ mServiceType(int mServiceType) {
            return super.extra(M_SERVICE_TYPE_EXTRA, mServiceType);
        }

        public SureOrderActivity_ .IntentBuilder_ mMallGoods(MallGoods mMallGoods) {
            return super.extra(M_MALL_GOODS_EXTRA, mMallGoods);
        }

        public SureOrderActivity_ .IntentBuilder_ mMallGoodsList(ArrayList<MallGoods> mMallGoodsList) {
            return super.extra(M_MALL_GOODS_LIST_EXTRA, mMallGoodsList);
        }

        public SureOrderActivity_ .IntentBuilder_ mExtraDoctor(Doctor mExtraDoctor) {
            return super.extra(M_EXTRA_DOCTOR_EXTRA, mExtraDoctor);
        }

        public SureOrderActivity_ .IntentBuilder_ mFromShoppingCart(boolean mFromShoppingCart) {
            return super.extra(M_FROM_SHOPPING_CART_EXTRA, mFromShoppingCart);
        }

        public SureOrderActivity_ .IntentBuilder_ mGoodId(int mGoodId) {
            return super.extra(M_GOOD_ID_EXTRA, mGoodId);
        }

        /**
         * Takes a boxed Integer, so null can be passed; injectExtras_ reads this key back with
         * getSerializable.
         */
        public SureOrderActivity_ .IntentBuilder_ mSpecificationsId(Integer mSpecificationsId) {
            return super.extra(M_SPECIFICATIONS_ID_EXTRA, mSpecificationsId);
        }

    }

}
