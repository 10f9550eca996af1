package com.fentador.qcdzhapp.certification.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.view.GetIDCardActivity;

import java.io.File;
import java.util.HashMap;

/**
 * 公安认证: the user photographs the ID card's two sides and themself holding it; after the phone
 * passed its SMS code the server checks the person and the three photos against the police
 * records, and the passed check is saved as POLICE_CERT with them.
 */
public class PoliceCertActivity extends CertBaseActivity {
    private static final int PHOTO_REQUEST = 59;

    @BindView(R.id.iv_front)
    ImageView ivFront;
    @BindView(R.id.iv_opposite)
    ImageView ivOpposite;
    @BindView(R.id.iv_hand)
    ImageView ivHand;

    /** Photo paths by GetIDCardActivity's index: 0 front, 1 back, 2 holding the card. */
    private final String[] photos = new String[3];

    @OnClick({R.id.iv_front, R.id.iv_opposite, R.id.iv_hand})
    public void onPhotoClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_front:
                takePhoto(0);
                break;
            case R.id.iv_opposite:
                takePhoto(1);
                break;
            case R.id.iv_hand:
                takePhoto(2);
                break;
        }
    }

    @Override
    protected void submit() {
        if (TextUtils.isEmpty(photos[0]) || TextUtils.isEmpty(photos[1]) || TextUtils.isEmpty(photos[2])) {
            ToastUtil.getInstance().showMsg("请先拍摄身份证正反面及手持身份证照片");
            return;
        }
        checkPhone(new Runnable() {
            @Override
            public void run() {
                checkPolice();
            }
        });
    }

    /** The ID card camera; zzlx "1" is the ID card, which has the held-card photo (index 2). */
    private void takePhoto(int index) {
        Intent intent = new Intent(this, GetIDCardActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("zzlx", "1");
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PHOTO_REQUEST) {
            return;
        }
        // GetIDCardActivity answers 60/70/80 with "picPath" for the front, back and held-card
        // photo, 61/71/81 when taking it failed and 62/72/82 on cancel.
        switch (resultCode) {
            case 60:
                showPhoto(0, ivFront, data);
                break;
            case 70:
                showPhoto(1, ivOpposite, data);
                break;
            case 80:
                showPhoto(2, ivHand, data);
                break;
            case 61:
            case 71:
            case 81:
                ToastUtil.getInstance().showMsg("拍摄失败，请重新拍摄");
                break;
        }
    }

    private void showPhoto(int index, ImageView imageView, Intent data) {
        String path = data == null ? null : data.getStringExtra("picPath");
        if (TextUtils.isEmpty(path)) {
            ToastUtil.getInstance().showMsg("拍摄失败，请重新拍摄");
            return;
        }
        photos[index] = path;
        Glide.with(this).load(new File(path)).into(imageView);
    }

    /** Police check (Api.CER_REAL_NAME) with the three photos; a pass is saved with them. */
    private void checkPolice() {
        final HashMap<String, String> pics = new HashMap<>(3);
        pics.put("frontPic", AppUtils.getInstance().imageToBase64(photos[0]));
        pics.put("backPic", AppUtils.getInstance().imageToBase64(photos[1]));
        pics.put("handPic", AppUtils.getInstance().imageToBase64(photos[2]));
        if (pics.containsValue("")) {
            certFail("读取认证照片失败");
            return;
        }
        HashMap<String, String> params = new HashMap<>(5);
        params.put("name", name);
        params.put("cerNo", cerNo);
        params.put("fileFront", pics.get("frontPic"));
        params.put("fileOpposite", pics.get("backPic"));
        params.put("fileHand", pics.get("handPic"));
        post(AppUtils.getInstance().getAppserver(areaCode) + Api.CER_REAL_NAME, params, "公安信息校验中", answer ->
                saveCert(CertRealType.POLICE_CERT, pics));
    }

    @Override
    protected String getCertTitle() {
        return "公安认证";
    }

    @Override
    protected int setViewId() {
        return R.layout.activity_police_cert;
    }
}
