/*
 * Binds one search result per call to convert. It hides the document buttons, shows the name or a
 * placeholder, and wires the name to open the business page in WebViewActivity. It also shows a
 * status badge whose colour depends on the rejection flag.
 */
package com.fentador.qcdzhapp.already.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.CompanyList2;
import com.fentador.qcdzhapp.commonAdapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonAdapter.ViewHolder;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.web.view.WebViewActivity;

import java.util.List;

/**
 * Rows of the done-business search: the business name with its status badge. Tapping the name
 * opens the business page, as in the done list. New results come in through refresh(list).
 */
public class AlreadySearchAdapter extends BaseCommonAdapter<CompanyList2.InfoListBean> {

    public AlreadySearchAdapter(Context context, List<CompanyList2.InfoListBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, int position, final CompanyList2.InfoListBean item) {
        TextView tvCompanyName = holder.getView(R.id.tv_company_name);
        TextView tvTitleLogo = holder.getView(R.id.tv_title_logo);
        // The search shows no document buttons.
        holder.getView(R.id.btn_pre).setVisibility(View.GONE);
        holder.getView(R.id.btn_license).setVisibility(View.GONE);
        holder.getView(R.id.btn_name_delay).setVisibility(View.GONE);

        String name = item.getName();
        tvCompanyName.setText(TextUtils.isEmpty(name) ? "无核名登记" : name);
        tvCompanyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is built when the name is tapped, so a changed serverUrl preference
                // applies to the next tap.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", SystemUtil.getSharedString("serverUrl") +
                        Api.PROJECT_NAME + "/template/app/appQygl/index.html");
                intent.putExtra("tag", "already");
                intent.putExtra("busiType", item.getBusiType());
                intent.putExtra("busiId", item.getBusiId());
                mContext.startActivity(intent);
            }
        });

        // Red badge for a rejected business, green otherwise; hidden without a status text.
        String status = item.getStatus();
        // A null or empty status hides the badge. Otherwise only an exact "true" in isBoHui gives
        // the red background.
        if (TextUtils.isEmpty(status)) {
            tvTitleLogo.setVisibility(View.GONE);
        } else {
            // VISIBLE is set again because a reused row may have had its badge hidden for an
            // earlier item.
            tvTitleLogo.setVisibility(View.VISIBLE);
            tvTitleLogo.setText(status);
            tvTitleLogo.setBackgroundResource(TextUtils.equals("true", item.getIsBoHui()) ?
                    R.drawable.title_red : R.drawable.title_green);
        }
    }
}
