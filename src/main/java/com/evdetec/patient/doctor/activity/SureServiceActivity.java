/*
 * Shows one doctor and one service for the patient to confirm. It then sets the confirm button to
 * one of four actions: go straight to chat when a private-manager service already covers it, claim
 * a first-time free use, buy with points, or open the points screen when the balance is short.
 * initData branches on mType: GOAL_TYPE takes the service from the doctor, while any other value
 * uses mExchangeService and routes through singleService, normal and free. Purchases go through
 * postFirstFreeService or postExchangeService, which may first show a confirm dialog and then post
 * a request tagged request_3 or request_2. onSuccess shows a success view and, two seconds later,
 * doSomething closes the doctor screens, opens the matching chat screen and finishes this one.
 */
package com.evdetec.patient.doctor.activity;

import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.ChatPictureTextActivity_;
import com.evdetec.patient.doctor.entity.ChatDoctor;
import com.evdetec.patient.doctor.entity.ServiceInfo;
import com.evdetec.patient.fragment.ChatDoctorFragment_;
import com.evdetec.patient.integral.activity.MyIntegralActivity_;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.entity.Service;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_sure_service)
public class SureServiceActivity extends WBaseActivity {
	@ViewById(R.id.image_doctor_avatar)
	DoctorAvatarView mDoctorAvatar;
	@ViewById(R.id.text_doctor_name)
	TextView mTextDoctorName;
	@ViewById(R.id.text_doctor_title)
	TextView mTextDoctorTitle;
	@ViewById(R.id.text_doctor_hospital)
	TextView mTextDoctorHospital;

	@ViewById(R.id.image_service)
	ImageLoaderView mImageService;
	@ViewById(R.id.text_service_name)
	TextView mTextServiceName;
	@ViewById(R.id.text_service_description)
	TextView mTextServiceDescription;
	@ViewById(R.id.text_service_apple)
	TextView mTextServiceApple;
	@ViewById(R.id.text_user_integral_total)
	TextView mTextIntegralTotal;
	@ViewById(R.id.text_residue)
	TextView mTextResidue;
	@ViewById(R.id.text_exchange_apple)
	TextView mTextExchangeApple;

	@ViewById(R.id.linear_integral)
	LinearLayout mLinearIntegral;
	@ViewById(R.id.effectBtn_sure_service)
	EffectColorButton mEffectBtnSureService;
	@ViewById(R.id.button_integral_not_enough)
	Button mButtonIntegralNotEnough;
	@ViewById(R.id.effectBtn_tips)
	EffectColorButton mEffectBtnTips;

	/**
	 * Selects the branch in initData: GOAL_TYPE (0) reads the service from mDoctor.service, and
	 * any other value reads mExchangeService.
	 */
	@Extra
	int mType;
	@Extra
	Doctor mDoctor;
	@Extra
	ServiceInfo mServiceInfo;
	@Extra
	Service mExchangeService;
	/**
	 * When equal to "times" the exchange branch goes through singleService; any other value, null
	 * included, goes straight to normal.
	 */
	@Extra
	String mSingleType;
	public static final int GOAL_TYPE = 0;
	public static final int EXCHANGE_TYPE = 1;
	private DialogExt mDialogExtChildren;
	private DialogExt mDialogExtGynecology;

	private ChatDoctor mChatDoctor;
	/**
	 * Click-report record whose param1 is set to a service key before doSomething saves it.
	 */
	ActionInfo mActionInfo = new ActionInfo(35);
	/**
	 * Set by initData when any doctor tag contains the children's text; isChildren combines it
	 * with the patient age.
	 */
	private boolean isChildren = false;
	private boolean isGynecology = false;
	private int userAge;
	/**
	 * Filled by newChatDoctor from the patient and doctor user ids; sendMsg, mChatDoctor and the
	 * messages/read request all read it, so newChatDoctor must run before any of them.
	 */
	private String threadId;

	/**
	 * Assigned only in the GOAL_TYPE branch; the exchange branch passes mExchangeService around
	 * instead.
	 */
	private Service mService;

	@AfterViews
	void initViews() {
		initActionBar();
		mActionBar.setNavTitle("确认服务");
		initData();
	}

	private void initData() {
		userAge = mPatient.getAge();
		// Both flags can become true for one doctor; they only decide which confirm dialog, if
		// any, appears before a purchase.
		if (!Utility.isNull(mDoctor.tags)) {
			for (String string : mDoctor.tags) {
				if (string.contains("儿童")) {
					isChildren = true;
				}
				if (string.contains("妇产科")) {
					isGynecology = true;
				}
			}
		}

		// Marks the cases where no points are charged, so the price label is struck through once
		// all branches have run.
		boolean isInvalid = false;
		if (mType == GOAL_TYPE) { // 血糖目标：先判断是否有私人管家，再判断是否第一次使用，最后判断积分。
			if (!Utility.isNull(mDoctor) && !Utility.isNull(mServiceInfo)) {
				mTextDoctorName.setText(mDoctor.name);
				mTextDoctorHospital.setText(mDoctor.hospitalName);

				mService = mDoctor.service;
				mTextServiceName.setText(mService.serviceName);
				mTextServiceDescription.setText(mService.description);
				mTextExchangeApple.setText(mService.salesPrice + "  积分");
				mImageService.loadImage(mService.logo);

				mDoctorAvatar.setDoctor(mDoctor);
				if (!Utility.isNull(mService.salesPrice)) {
					int exchangeApple = Integer.parseInt(mService.salesPrice);
					// Example: a balance of 120 and a price of 100 give a residue of 20 and the
					// buy button; a balance of 80 gives -20 and the not-enough button instead.
					int residue = mServiceInfo.creditAmount - exchangeApple;

					mTextIntegralTotal.setText(mServiceInfo.creditAmount + "  积分");
					mTextResidue.setText(residue + "");

					// The checks run in a fixed order: an effective private-manager service first,
					// then a first-time free use, then points. The first match wins.
					if (mDoctor.hasEffectiveDaysService) {// 已有私人管家服务
						isInvalid = true;
						mEffectBtnSureService.setVisibility(View.VISIBLE);
						mLinearIntegral.setVisibility(View.GONE);
						mEffectBtnTips.setVisibility(View.VISIBLE);
						mEffectBtnTips.setText(mDoctor.name + "医生是您的私人管家已包含在服务中，无需兑付积分");
						mEffectBtnSureService.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								newChatDoctor();
								// Posts a type 11 message with empty content on the thread
								// newChatDoctor just built, then opens the chat for that same
								// thread.
								sendMsg(11, "", 0, threadId);
								ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
								UIUtility.toast(activity, "血糖目标设定,直接进入单次咨询");
							}
						});
					} else if (!mServiceInfo.isTimesExchanged) {// 第一次使用
						isInvalid = true;
						mLinearIntegral.setVisibility(View.GONE);
						mEffectBtnSureService.setVisibility(View.VISIBLE);
						mEffectBtnTips.setVisibility(View.VISIBLE);
						mEffectBtnTips.setText("这是您第一次使用单次服务，微糖为您买单。");
						mEffectBtnSureService.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								postFirstFreeService(mService);
							}
						});
					} else {
						mLinearIntegral.setVisibility(View.VISIBLE);
						// A residue of exactly zero still allows the purchase.
						if (residue >= 0) {
							mEffectBtnSureService.setVisibility(View.VISIBLE);
							mEffectBtnSureService.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									postExchangeService(mService);
								}
							});
						} else {
							mButtonIntegralNotEnough.setVisibility(View.VISIBLE);
							mButtonIntegralNotEnough.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									startMyIntegralActivity();
								}
							});
						}
					}
				}
			}
		} else {
			// Exchange branch: the header and price come from mExchangeService, and the balance
			// lines are filled only when a price is set.
			mTextDoctorName.setText(mDoctor.name);
			mTextDoctorHospital.setText(mDoctor.hospitalName);
			mDoctorAvatar.setDoctor(mDoctor);
			mTextServiceName.setText(mExchangeService.serviceName);
			mTextServiceDescription.setText(mExchangeService.description);
			mTextExchangeApple.setText(mExchangeService.salesPrice + "  积分");
			mImageService.loadImage(mExchangeService.logo);
			if (!Utility.isNull(mExchangeService.salesPrice)) {
				int exchangeApple = Integer.parseInt(mExchangeService.salesPrice);
				int residue = mServiceInfo.creditAmount - exchangeApple;
				mTextIntegralTotal.setText(mServiceInfo.creditAmount + "  积分");
				mTextResidue.setText(residue + "");
			}
			// 判断是否有特权，然后在判断是否免费，最后在判断积分
			if ("times".equals(mSingleType)) {
				singleService(mExchangeService);
			} else {
				normal(mExchangeService);
			}
			// The label is written as HTML with the unit in small grey text; isInvalid stays false
			// on this path, so it is never struck through.
			mTextServiceApple
					.setText(Html.fromHtml(mExchangeService.salesPrice + "<small><font color='#666666'> 积分/次</font></small>"));
		}
		if (isInvalid) {
			mTextServiceApple.setPaintFlags(mTextServiceApple.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/**
	 * 处理-单次服务，已经过滤一般服务。
	 */
	private void singleService(final Service service) {
		// When mServiceInfo is null nothing changes. Otherwise newChatDoctor runs up front so the
		// click handler below already has threadId and mChatDoctor.
		if (!Utility.isNull(mServiceInfo)) {
			newChatDoctor();
			if (mServiceInfo.hasEffectiveDaysService) {// 已有私人管家服务
				mEffectBtnSureService.setText("确定");
				mLinearIntegral.setVisibility(View.GONE);
				mEffectBtnSureService.setVisibility(View.VISIBLE);
				mEffectBtnTips.setVisibility(View.VISIBLE);
				mEffectBtnTips.setText(mDoctor.name + "医生是您的私人管家已包含在服务中，无需兑付积分");
				mEffectBtnSureService.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Routing is by substring of the service name; a name containing neither
						// phrase leaves the click with no effect.
						if (service.serviceName.contains("图文咨询")) {
							ChatPictureTextActivity_.intent(activity).mDoctorUserId(mDoctor.userId).start();
						} else if (service.serviceName.contains("血糖目标设定")) {
							sendMsg(11, "", 0, threadId);
							ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
						}
					}
				});
			} else if (mServiceInfo.isTimesExchanged) {
				// The free first use is already spent, so the point-priced path in normal applies.
				normal(service);
			} else {
				mEffectBtnTips.setText("这是您第一次使用单次服务，微糖为您买单。");
				free(service);
			}
		}
	}

	/**
	 * The button label changes only for published services; the caller sets the tip text
	 * beforehand.
	 */
	private void free(final Service service) {
		if (service.isPublished) {
			mEffectBtnSureService.setText("确定");
		}

		mEffectBtnTips.setVisibility(View.VISIBLE);
		mLinearIntegral.setVisibility(View.GONE);
		mEffectBtnSureService.setVisibility(View.VISIBLE);

		mEffectBtnSureService.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postFirstFreeService(service);
			}
		});
	}

	/**
	 * 普通服务等。
	 */
	private void normal(final Service service) {
		// An unpublished service gets no button setup at all.
		if (service.isPublished) {
			// Example: a balance of 50 against a price of 80 shows the not-enough button; an empty
			// price skips the comparison and takes the confirm path.
			if (!Utility.isNull(service.salesPrice) && mServiceInfo.creditAmount < Integer.parseInt(service.salesPrice)) { // 积分小于兑付的积分
				mEffectBtnSureService.setVisibility(View.GONE);
				mButtonIntegralNotEnough.setVisibility(View.VISIBLE);
				mButtonIntegralNotEnough.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startMyIntegralActivity();
					}
				});
			} else {
				mEffectBtnSureService.setVisibility(View.VISIBLE);
				mEffectBtnSureService.setText("确定");
				// 已兑换的服务根据服务名称进入相应的服务界面。
				if (service.isExchange) {
					mEffectBtnSureService.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (service.serviceName.contains("图文咨询")) {// 单次图文咨询，有问有答的。
								mActionInfo.param1 = "single_question";
								ChatPictureTextActivity_.intent(activity).mDoctorUserId(mDoctor.userId).start();
							} else if (service.serviceName.contains("血糖目标设定")) {
								mActionInfo.param1 = "single_target";
								newChatDoctor();
								sendMsg(11, "", 0, threadId);
								ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
							}
						}
					});
				} else { // 未兑换的服务先兑换。
					mEffectBtnSureService.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							postExchangeService(service);
						}
					});
				}
			}
		}
	}

	private void postFirstFreeService(final Service service) {
		// isChildren and isGynecology create their dialog as a side effect when they return true.
		// That is why the listener can be set on the dialog field right after. The request is then
		// sent only from the dialog's click.
		if (isChildren()) {
			mDialogExtChildren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postFree(service);
					mDialogExtChildren.dismiss();
				}
			});
		} else if (isGynecology()) {
			mDialogExtGynecology.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postFree(service);
					mDialogExtGynecology.dismiss();
				}
			});
		} else {
			postFree(service);
		}
	}

	private void postExchangeService(final Service service) {
		if (isChildren()) {
			mDialogExtChildren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postExchange(service);
					mDialogExtChildren.dismiss();
				}
			});
		} else if (isGynecology()) {
			mDialogExtGynecology.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postExchange(service);
					mDialogExtGynecology.dismiss();
				}
			});
		} else {
			postExchange(service);
		}
	}

	private void postFree(Service service) {
		// The service id fills the path, and the unfilled template is added as the report URL; tag
		// request_3 lets onSuccess recognise this call.
		String url = String.format("/weitang/services/%s/patients/first_times_free", service.serviceId);
		HashMap<String, Object> params = Utility.getJSONPostMap();
		Utility.addReportUrl(params, "/services/{serviceId}/patients/first_times_free");
		mRequestInterceptor.request(activity, service, url, params, this, R.id.request_3, true, false);
	}

	private void postExchange(Service service) {
		// Same pattern as postFree but for the buy endpoint, tagged request_2.
		String url = String.format("/weitang/services/%s/patients/buy", service.serviceId);
		HashMap<String, Object> params = Utility.getJSONPostMap();
		Utility.addReportUrl(params, "/services/{serviceId}/patients/buy");
		mRequestInterceptor.request(activity, service, url, params, this, R.id.request_2, true, false);
	}

	private boolean isChildren() {
		// Only patients older than 18 trigger the dialog; an age of exactly 18 does not.
		if (userAge > 18 && isChildren) {
			mDialogExtChildren = DialogUtility.confirm(activity, "您好，" + mDoctor.name + "医生是儿科医生，不合适成年人。确定选择" + mDoctor.name
					+ "医生吗？");
			return true;
		}
		return false;
	}

	private boolean isGynecology() {
		// Any diabetesType other than "3", null included, triggers the dialog for a doctor with
		// the obstetrics tag.
		if (!"3".equals(mPatient.diabetesType) && isGynecology) {
			mDialogExtGynecology = DialogUtility.confirm(activity, "您好，" + mDoctor.name + "医生是妇产科医生，适合妊娠型糖友。确定选择" + mDoctor.name
					+ "医生吗？");
			return true;
		}
		return false;
	}

	@Override
	public void onSuccess(EventTypeRequest event) {
		super.onSuccess(event);
		// Both purchase tags share one success path; the Service passed to the request comes back
		// through event.getObject().
		switch (event.getTag()) {
		case R.id.request_2:// 兑换服务
		case R.id.request_3:// 微糖买单
			View view = LayoutInflater.from(activity).inflate(R.layout.view_sure_service_tips_success, null);
			UIUtility.addView(activity, view, R.anim.scale_fade_in);
			delay2doSomething((Service) event.getObject());
			// Tells other screens to refresh the points total and the chat-doctor list.
			EventBus.getDefault().post(new EventTypeUpdateScore());
			EventBus.getDefault().post(new EventTypePushRefresh(ChatDoctorFragment_.class));
			break;
		}
	}

	@Override
	public void onFail(EventTypeRequest event) {
		switch (event.getTag()) {
		case R.id.request_2:
			break;
		}
	}

	/**
	 * Runs on a background thread after a 2000 ms pause following the success view, then hands the
	 * service to doSomething on the UI thread.
	 */
	@Background(delay = 2000)
	void delay2doSomething(Service service) {
		doSomething(service);
	}

	@UiThread
	void doSomething(Service service) {
		// Rebuilds threadId and mChatDoctor for this doctor before the chat screens and the read
		// request use them.
		newChatDoctor();
		if (!Utility.isNull(service) && !Utility.isNull(service.serviceName)) {
			// Closes these screens of the doctor flow before the chat screen opens.
			mApplication.finishActivity(ChatActivity_.class);
			mApplication.finishActivity(DoctorTeamListActivity_.class);
			mApplication.finishActivity(DoctorSearchActivity_.class);
			mApplication.finishActivity(DoctorHomeActivity_.class);
			mApplication.finishActivity(DoctorServicesMainActivity_.class);
			if (service.serviceName.contains("图文咨询")) {// 单次图文咨询，有问有答的。
				mActionInfo.param1 = "single_question";
				ChatPictureTextActivity_.intent(activity).mDoctorUserId(mDoctor.userId).start();
			} else if (service.serviceName.contains("血糖目标设定")) {
				mActionInfo.param1 = "single_target";
				sendMsg(11, "", 0, threadId);
				ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
			} else if (service.serviceName.contains("私人管家-15天")) {
				mActionInfo.param1 = "manager_15";
				ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
			} else if (service.serviceName.contains("私人管家-30天")) {
				mActionInfo.param1 = "manager_30";
				ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
			}
			// The report is saved even when no name matched, in which case param1 keeps whatever
			// value it had.
			WApplication.mReport.saveOnClick(activity, mActionInfo);
			HashMap<String, Object> readParams = Utility.getJSONPostMap();
			readParams.put("threadId", threadId);
			// Posts threadId to the messages/read endpoint, then finishes this screen.
			mRequestInterceptor.request(activity, "/weitang/messages/read", readParams, this, R.id.request_3, false);
			finish();
		}
	}

	private void startMyIntegralActivity() {
		MyIntegralActivity_.intent(activity).start();
		// Finishes this screen through the application once the points screen has been started.
		mApplication.finishActivity(SureServiceActivity_.class);
	}

	private void sendMsg(int msgType, String content, int voiceDuration, ChatMessage.ChatMessageExtra extra, String threadId) {
		// Packages a chat message from the patient to the doctor on the given thread; the shorter
		// overload passes a null extra.
		ChatMessage.packageMessage(this, null, mDoctor.userId, mPatient.getUserId(), msgType, content, threadId, voiceDuration,
				extra);
	}

	private void sendMsg(int msgType, String content, int voiceDuration, String threadId) {
		sendMsg(msgType, content, voiceDuration, null, threadId);
	}

	private void newChatDoctor() {
		// The thread id is derived from the two user ids, and the new ChatDoctor lists only this
		// doctor as its user.
		threadId = ChatDoctor.getThreadId(mPatient.getUserId(), mDoctor.getUserId());
		mChatDoctor = new ChatDoctor();
		mChatDoctor.threadId = threadId;
		mChatDoctor.users = new Doctor[] { mDoctor };
	}
}
