package com.evdetec.patient.chat.activity;

import com.evdetec.patient.WBaseActivity;

//门诊 - 医生信息
public class ClinicDoctorInfoActivity extends WBaseActivity {
}
