/*
 * A grid of doctors with a close button, used as popup content. setData fills the GridView through
 * an inner adapter that shows each doctor's avatar and name, and attaches the caller's item-click
 * and close listeners. The layout is inflated in inject, and AndroidAnnotations binds the
 * @ViewById fields from it, so setData works only after that binding.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.py.R;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class DoctorPopWindowView extends LinearLayout {

    @ViewById GridView mGridView;
    @ViewById EffectColorButton mBtnClose;
    /**
     * Kept so the adapter can inflate item layouts.
     */
    private  Context mContext;

    public DoctorPopWindowView(Context context) {
        super(context);
        mContext = context;
    }

    public DoctorPopWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_doctor_popwindow, this);
    }

    /**
     * users must not be null, because getCount calls size on it. The adapter keeps this same list
     * object.
     */
    public void setData(List<Doctor> users,OnClickListener onClickListener,AdapterView.OnItemClickListener onItemClickListener) {
        mGridView.setAdapter(new GdAdapter(mContext,users));
        mGridView.setOnItemClickListener(onItemClickListener);
        mBtnClose.setOnClickListener(onClickListener);
    }


    /**
     * A BaseAdapter over the list passed in; the position doubles as the item id.
     */
    class GdAdapter extends BaseAdapter{

        List<Doctor> users;

        public GdAdapter(Context ctx,List<Doctor> result){
            users = result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderTag tag;
            // A new cell inflates the item layout once and caches its two children in a HolderTag.
            // A recycled cell reuses the cached tag.
            if(convertView==null) {
                tag = new HolderTag();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_doctor_popwindow_item, null);
                tag.iv = (ImageLoaderView) convertView.findViewById(R.id.image);
                tag.tv = (TextView)convertView.findViewById(R.id.text);
                convertView.setTag(tag);
            }else{
                tag = (HolderTag)convertView.getTag();
            }
            // Reloads the avatar on every bind, so a recycled cell shows the new doctor's image
            // rather than the previous one.
            tag.iv.loadImage(getItem(position).avatar);
            tag.tv.setText(getItem(position).name);

            return convertView;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Doctor getItem(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class HolderTag{
            ImageLoaderView iv;
            TextView tv;
        }
    }

}
