/*
 * Recycler adapter typed to Banner items, with all behaviour coming from TRecyclerAdapter.
 */
package com.evdetec.patient

import com.hyphenate.helpdesk.model.Content
import com.alnedex.common.adapter.TRecyclerAdapter
import com.alnedex.pd.entity.Banner

class KotlinTestAdapter(content: Content) : TRecyclerAdapter<Banner>()
