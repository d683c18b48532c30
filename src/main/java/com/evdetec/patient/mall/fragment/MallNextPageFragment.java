/*
 * Fragment with no members of its own; it shows only the fragment_mall_next_page layout.
 */
package com.evdetec.patient.mall.fragment;

import com.evdetec.patient.R;
import com.alnedex.common.fragment.BaseFragment;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_mall_next_page)
public class MallNextPageFragment extends BaseFragment {
}
