/*
 * Patient-app activity that takes all group chat behaviour from BaseGroupChatActivity unchanged.
 */
package com.evdetec.patient.chat.activity;

import com.alnedex.pd.chat.activity.BaseGroupChatActivity;

import org.androidannotations.annotations.EActivity;

@EActivity
public class GroupChatActivity extends BaseGroupChatActivity {

}
