/*
 * Shows each BusiBean as a grid cell with an icon and a name, and turns a tap on a cell into a
 * WebInfo event posted on the default EventBus. The icon is looked up by resource name at bind
 * time. The list is held by reference, so the owner changes it in place and then notifies the
 * adapter.
 */
package com.fentador.qcdzhapp.business.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.BusiBean;
import com.fentador.qcdzhapp.bean.WebInfo;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.MyHolder> {
    private Context context;
    private List<BusiBean> list;

    public BusinessAdapter(Context context, List<BusiBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_photo, null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        String busiType = list.get(position).getBusiType();
        String resname = list.get(position).getResname();
        // getIdentifier returns 0 when no drawable has this name, so the app logo is used instead.
        int resid = context.getResources().getIdentifier(resname, "drawable", context.getPackageName());
        if (resid == 0) {
            resid = R.mipmap.logo;
        }
        holder.imageView.setImageResource(resid);

        String name = list.get(position).getName();
        if (name == null) {
            name = "";
        }
        holder.textView.setText(name);

        // Built on each bind from a fixed page path and this item's busiType, then captured by the
        // listener below. A recycled holder therefore gets a fresh listener for its new item.
        final WebInfo info = new WebInfo("/template/app/appQygl/index.html", busiType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is posted until the serverUrl preference holds a value. Until then a tap
                // only shows a toast asking the user to set the address.
                if (TextUtils.isEmpty(SystemUtil.getSharedString("serverUrl"))) {
                    ToastUtil.getInstance().showMsg("请先设置访问ip");
                } else {
                    EventBus.getDefault().post(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public MyHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv);
            textView = view.findViewById(R.id.tv);
        }
    }

}
