/*
 * Turns a list of string resource ids into list rows, each a single TextView showing the resolved
 * string at the width given to the constructor. Rows default to a white background and black text,
 * and a fixed set of ids gets a blue background with bold text. When the last row is built, a
 * one-shot layout listener stores that row's measured height in the static lastHeight.
 */
package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.fcs.R;

import java.util.List;

public class YeWuZhiAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Holds string resource ids, not text; getView resolves each one with getString, and the
     * switch compares it against R.string constants.
     */
    private List<Integer> mData;
    private TextView tv=null;
    /**
     * Shared by every instance of the adapter, and stays 0 until the last row's first layout pass
     * has run.
     */
    public  static int lastHeight=0;
    private int width=0;
    public YeWuZhiAdapter(Context context,int intwidth, List<Integer> objects) {
        mData = objects;
        this.context = context;
        width=intwidth;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.yewu_item, null);
        holder.yewu = (TextView) convertView.findViewById(R.id.yewu_tv);
        // The defaults are set before the switch so the highlighted cases can override them; ids
        // outside the switch keep the white background and black text.
        holder.yewu.setTextColor(context.getResources().getColor(R.color.font_black));
        convertView.setBackground(context.getResources().getDrawable(R.drawable.zheng_jiao_white));
        switch (mData.get(position)) {
            case R.string.insuranceAll:
            case R.string.bankOperationAll:
            case R.string.investOperation:
            case R.string.otherOperation:
            case R.string.gainAll:
            case R.string.gainDormantpartner:
                convertView.setBackground(context.getResources().getDrawable(R.drawable.zheng_jiao_qian_blue));
                holder.yewu.getPaint().setFakeBoldText(true);
                break;
        }
        convertView.setTag(holder);
        String yewu = context.getResources().getString(mData.get(position));
        holder. yewu.setText(yewu);
        // A six-character label drops to size 14 in sp, the setTextSize default unit, while a
        // five-character label keeps the size from the layout.
        if (yewu.length()>5){
            holder.yewu.setTextSize(14);
        }
        holder.yewu.setWidth(width);
        if (position==getCount()-1){
            // measure the last item once it has been laid out
            tv=holder. yewu;
            tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean isFirst=true;
                @Override
                public void onGlobalLayout() {
                    // The guard and the removal together keep only the first layout's height. The
                    // callback reads the field tv when it fires, so it measures whichever last-row
                    // TextView getView stored most recently.
                    if (isFirst){
                        isFirst=false;
                        lastHeight=tv.getMeasuredHeight();
                        Log.i("ltf", "Global W:" + tv.getMeasuredWidth() + "  H:" + tv.getMeasuredHeight());
                        tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        return convertView;

    }

    public class ViewHolder {
        public TextView yewu;
    }

}
