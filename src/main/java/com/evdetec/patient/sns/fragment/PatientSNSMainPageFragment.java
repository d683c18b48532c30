package com.evdetec.patient.sns.fragment;

import com.alnedex.pd.sns.fragment.SNSMainPageFragment;

import org.androidannotations.annotations.EFragment;

/**
 * The patient app's community tab ("甜甜圈", the main screen's second tab): the shared community
 * page (SNSMainPageFragment: the posts, writing one, topics, fellow patients, one's own posts and
 * the search through the main screen's search bar) as the app builds it
 * (PatientSNSMainPageFragment_.builder()).
 */
@EFragment
public class PatientSNSMainPageFragment extends SNSMainPageFragment {
}
