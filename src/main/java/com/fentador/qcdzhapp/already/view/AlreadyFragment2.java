/*
 * Shows a logged-in user's completed business records in eight collapsible sections, each keyed by
 * a two-digit business type code. initView hides the sections not listed in the stored open-types
 * string. onResume switches between the record view and a login prompt based on the stored login
 * flag. Tapping a section header flips that section's open flag and calls refreshView, which
 * either fetches the records through getInfo and fills the section's list and adapter, or clears
 * them. initItem builds each row and picks its document buttons from the record's type and state;
 * every button ends in click, which opens a web page, a PDF preview or a signing screen.
 */
package com.fentador.qcdzhapp.already.view;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.CompanyList2;
import com.fentador.qcdzhapp.bean.ConfigBean;
import com.fentador.qcdzhapp.bean.UserBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.commonAdapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonAdapter.ViewHolder;
import com.fentador.qcdzhapp.authjump.QcdzhSdk;
import com.fentador.qcdzhapp.pdfsign.view.PdfSignPreviewActivity;
import com.fentador.qcdzhapp.preview.PreviewActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each section has the same set of parts, all matched by one busType code: a header TextView, a
 * MyListView, a container, a record list, an adapter and an open flag.
 */
public class AlreadyFragment2 extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Spacer at the top of the layout whose height initStatusBar sets; inside onViewClicked the
     * parameter with the same name hides this field.
     */
    @BindView(R.id.view)
    View view;

    @BindView(R.id.data_view)
    ScrollView dataView;//已登录时显示
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.ll_unLogin)
    LinearLayout llUnLogin;

    @BindView(R.id.tv_mcdj)
    TextView tvMcdj;
    @BindView(R.id.listView_mcdj)
    MyListView listViewMcdj;
    @BindView(R.id.ll_mc)
    LinearLayout llMc;

    @BindView(R.id.tv_sldj)
    TextView tvSldj;
    @BindView(R.id.listView_sldj)
    MyListView listViewSldj;
    @BindView(R.id.ll_sl)
    LinearLayout llSl;

    @BindView(R.id.tv_jydj)
    TextView tvJydj;
    @BindView(R.id.listView_jydj)
    MyListView listViewJydj;
    @BindView(R.id.ll_gtjy)
    LinearLayout llGtjy;

    @BindView(R.id.tv_bmdj)
    TextView tvBmdj;
    @BindView(R.id.listView_bmdj)
    MyListView listViewBmdj;
    @BindView(R.id.ll_bm)
    LinearLayout llBm;

    @BindView(R.id.tv_bgdj)
    TextView tvBgdj;
    @BindView(R.id.listView_bgdj)
    MyListView listViewBgdj;
    @BindView(R.id.ll_bg)
    LinearLayout llBg;

    @BindView(R.id.tv_qsz)
    TextView tvQsz;
    @BindView(R.id.listView_qsz)
    MyListView listViewQsz;
    @BindView(R.id.ll_qsz)
    LinearLayout llQsz;

    @BindView(R.id.tv_zxdj)
    TextView tvZxdj;
    @BindView(R.id.listView_zxdj)
    MyListView listViewZxdj;
    @BindView(R.id.ll_zx)
    LinearLayout llZx;

    @BindView(R.id.tv_jyzx)
    TextView tvJyzx;
    @BindView(R.id.listView_jyzx)
    MyListView listViewJyzx;
    @BindView(R.id.ll_jyzx)
    LinearLayout llJyzx;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound view fields are only usable
     * between those two calls.
     */
    Unbinder unbinder;

    /**
     * Holds the instance handed out by getInstance; nothing in this class resets it, so every call
     * returns the same fragment object.
     */
    private static AlreadyFragment2 fragment;

    /**
     * Creates the fragment on the first call only; later calls return the cached object.
     */
    public static AlreadyFragment2 getInstance() {
        if (fragment == null)
            fragment = new AlreadyFragment2();
        return fragment;
    }

    /**
     * Backing records, one list per code: MC 01, SL 02, BM 08, BG 03, GTKY 23, QSZBA 11, ZX 04,
     * Jyzx 12. refreshView appends fetched records when a section opens and clears them when it
     * closes.
     */
    private List<CompanyList2.InfoListBean> infoListMC = new ArrayList<>();
    private List<CompanyList2.InfoListBean> infoListSL = new ArrayList<>();
    private List<CompanyList2.InfoListBean> infoListBM = new ArrayList<>();
    private List<CompanyList2.InfoListBean> infoListBG = new ArrayList<>();
    private List<CompanyList2.InfoListBean> infoListGTKY = new ArrayList<>();
    private List<CompanyList2.InfoListBean> infoListQSZBA = new ArrayList<>();
    private List<CompanyList2.InfoListBean> infoListZX = new ArrayList<>();
    private List<CompanyList2.InfoListBean> infoListJyzx = new ArrayList<>();

    /**
     * Created in the first successful fetch for a section and reused afterwards; each one renders
     * its rows through initItem with the item_child layout.
     */
    private BaseCommonAdapter<CompanyList2.InfoListBean> adapterMc;
    private BaseCommonAdapter<CompanyList2.InfoListBean> adapterSl;
    private BaseCommonAdapter<CompanyList2.InfoListBean> adapterBm;
    private BaseCommonAdapter<CompanyList2.InfoListBean> adapterBg;
    private BaseCommonAdapter<CompanyList2.InfoListBean> adapterJy;
    private BaseCommonAdapter<CompanyList2.InfoListBean> adapterQsz;
    private BaseCommonAdapter<CompanyList2.InfoListBean> adapterZx;
    private BaseCommonAdapter<CompanyList2.InfoListBean> adapterJyzx;

    /**
     * Shared loading dialog used by showDialog and closeDialog. checkNameDelay replaces it with
     * its own instance, while hztzsNeedSign uses a separate local dialog that closeDialog never
     * touches.
     */
    private LoadingDialog dialog;

    /**
     * The flags start false, so the first tap on a header opens its section; onViewClicked flips a
     * flag before refreshView reads it.
     */
    private boolean mcOpen;//名称登记
    private boolean slOpen;//设立登记
    private boolean bmOpen;//备案
    private boolean bgOpen;//变更
    private boolean jyOpen;//个体经营
    private boolean qszOpen;
    private boolean zxOpen;//注销
    private boolean jyzxOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // ButterKnife binds the annotated fields to the returned root view; the Unbinder is kept
        // so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected int setViewId() {
        return R.layout.fragment_already2;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle.setText("已办业务");
        initStatusBar();

        //app入口隐藏返回按钮
        if (QcdzhSdk.isApp) {
            // INVISIBLE keeps the button's layout space; turning off clickability as well means
            // the invisible area cannot trigger finish.
            ivBack.setVisibility(View.INVISIBLE);
            ivBack.setClickable(false);
        }

        String openBusiTypes = SystemUtil.getSharedString("open_busiTyps");//先读取开启业务类型
        LogUtil.e("已经开启的业务：" + openBusiTypes);
        // When nothing is stored, every section keeps the visibility set in the layout. Otherwise
        // each code is tested with String.contains; for example a stored "01,03" shows the 01 and
        // 03 sections and hides the other six.
        if (!TextUtils.isEmpty(openBusiTypes)) {
            int shown = 0;
            if (openBusiTypes.contains("01")) {
                llMc.setVisibility(View.VISIBLE);
                shown++;
            } else {
                llMc.setVisibility(View.GONE);
            }
            if (openBusiTypes.contains("02")) {
                shown++;
                llSl.setVisibility(View.VISIBLE);
            } else {
                llSl.setVisibility(View.GONE);
            }
            if (openBusiTypes.contains("23")) {
                shown++;
                llGtjy.setVisibility(View.VISIBLE);
            } else {
                llGtjy.setVisibility(View.GONE);
            }
            if (openBusiTypes.contains("08")) {
                shown++;
                llBm.setVisibility(View.VISIBLE);
            } else {
                llBm.setVisibility(View.GONE);
            }
            if (openBusiTypes.contains("03")) {
                shown++;
                llBg.setVisibility(View.VISIBLE);
            } else {
                llBg.setVisibility(View.GONE);
            }
            if (openBusiTypes.contains("11")) {
                shown++;
                llQsz.setVisibility(View.VISIBLE);
            } else {
                llQsz.setVisibility(View.GONE);
            }
            if (openBusiTypes.contains("04")) {
                shown++;
                llZx.setVisibility(View.VISIBLE);
            } else {
                llZx.setVisibility(View.GONE);
            }
            if (openBusiTypes.contains("12")) {
                shown++;
                llJyzx.setVisibility(View.VISIBLE);
            } else {
                llJyzx.setVisibility(View.GONE);
            }
            // shown counts how many sections were matched above.
            if (shown == 0) {//全部为0，显示全部业务
                llMc.setVisibility(View.VISIBLE);
                llSl.setVisibility(View.VISIBLE);
                llGtjy.setVisibility(View.VISIBLE);
                llBm.setVisibility(View.VISIBLE);
                llBg.setVisibility(View.VISIBLE);
                llQsz.setVisibility(View.VISIBLE);
                llZx.setVisibility(View.VISIBLE);
                llJyzx.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Sets the top spacer to full width and to the status bar height in pixels. It edits the
     * existing LayoutParams, so the spacer must already carry params from the inflated layout.
     */
    private void initStatusBar() {
        int height = BaseUtil.getInstance().getStatusBarHeight(getActivity());

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so logging in elsewhere and coming back switches from the login
        // prompt to the records without recreating the fragment. The default false means a missing
        // value counts as logged out.
        if (SystemUtil.getSharedBoolean("isLogin", false)) {
            llUnLogin.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
        } else {
            llUnLogin.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            // setFlags replaces the paint's whole flag set with only the underline flag.
            btnLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        }
    }

    /**
     * Each header tap flips its flag first and then calls refreshView with the matching code, so
     * refreshView sees the new state. tv_find opens the search screen, btn_login starts login and
     * iv_back closes the host activity.
     */
    @OnClick({R.id.tv_find, R.id.tv_mcdj, R.id.tv_sldj, R.id.tv_jydj, R.id.tv_bmdj,
            R.id.tv_bgdj, R.id.tv_qsz, R.id.tv_zxdj, R.id.tv_jyzx, R.id.btn_login, R.id.iv_back})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_find) {
            startActivity(new Intent(getActivity(), AlreadySearchActivity2.class));
        } else if (id == R.id.tv_mcdj) { //名称登记
            mcOpen = !mcOpen;
            refreshView("01");

        } else if (id == R.id.tv_sldj) { //设立登记
            slOpen = !slOpen;
            refreshView("02");

        } else if (id == R.id.tv_jydj) {//个体经营
            jyOpen = !jyOpen;
            refreshView("23");

        } else if (id == R.id.tv_bmdj) {//备案登记
            bmOpen = !bmOpen;
            refreshView("08");

        } else if (id == R.id.tv_bgdj) { //变更登记
            bgOpen = !bgOpen;
            refreshView("03");

        } else if (id == R.id.tv_qsz) {
            qszOpen = !qszOpen;
            refreshView("11");

        } else if (id == R.id.tv_zxdj) {//注销登记
            zxOpen = !zxOpen;
            refreshView("04");

        } else if (id == R.id.tv_jyzx) {
            jyzxOpen = !jyzxOpen;
            refreshView("12");

        } else if (id == R.id.btn_login) {
            CommonUtil.getInstance().login(getActivity(), null);
        } else if (id == R.id.iv_back) {
            // getActivity returns null once the fragment is detached, and in that case finish is
            // skipped.
            if (null != getActivity())
                getActivity().finish();
        }
    }

    /**
     * Opens or closes one section according to its flag. Opening shows the down arrow at once and
     * starts a fetch; on success the records are appended, and the adapter is either created or
     * notified. Closing shows the right arrow and empties the list. Codes outside the eight cases
     * do nothing.
     */
    private void refreshView(String busType) {
        switch (busType) {
            case "01":
                if (mcOpen) {
                    setDownIcon(tvMcdj, "01");
                    getInfo("01", new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                        @Override
                        public void success(List<CompanyList2.InfoListBean> infoListBeans) {
                            // Records are appended, not replaced; the close branch empties the
                            // list, so an open that follows a close starts from an empty list.
                            infoListMC.addAll(infoListBeans);
                            // The adapter is built over infoListMC and attached once; on later
                            // opens the list has already grown, so notifying the existing adapter
                            // is enough.
                            if (adapterMc == null) {
                                adapterMc = new BaseCommonAdapter<CompanyList2.InfoListBean>(getActivity(), infoListMC, R.layout.item_child) {
                                    @Override
                                    public void convert(ViewHolder holder, int position, CompanyList2.InfoListBean mainBean) {
                                        initItem(holder, position, mainBean);
                                    }
                                };
                                listViewMcdj.setAdapter(adapterMc);
                            } else {
                                adapterMc.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void fail(String error) {
                            // On failure, including an empty result, only a toast appears. The
                            // header keeps the down arrow and the flag stays true, so the next tap
                            // closes the section.
                            ToastUtil.getInstance().showMsg(error);
                        }
                    });
                } else {
                    setRightIcon(tvMcdj, "01");
                    // The size check also guards the adapter call: the list only becomes non-empty
                    // inside the success callback that creates adapterMc, so a non-empty list
                    // means the adapter exists.
                    if (infoListMC.size() > 0) {
                        infoListMC.clear();
                        adapterMc.notifyDataSetChanged();
                    }
                }
                break;
            // Same open and close flow as case 01, using infoListSL, adapterSl and listViewSldj.
            case "02":
                if (slOpen) {
                    setDownIcon(tvSldj, "02");
                    getInfo("02", new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                        @Override
                        public void success(List<CompanyList2.InfoListBean> infoListBeans) {
                            infoListSL.addAll(infoListBeans);
                            if (adapterSl == null) {
                                adapterSl = new BaseCommonAdapter<CompanyList2.InfoListBean>(getActivity(), infoListSL, R.layout.item_child) {
                                    @Override
                                    public void convert(ViewHolder holder, int position, CompanyList2.InfoListBean mainBean) {
                                        initItem(holder, position, mainBean);
                                    }
                                };
                                listViewSldj.setAdapter(adapterSl);
                            } else {
                                adapterSl.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.getInstance().showMsg(error);
                        }
                    });
                } else {
                    setRightIcon(tvSldj, "02");
                    if (infoListSL.size() > 0) {
                        infoListSL.clear();
                        adapterSl.notifyDataSetChanged();
                    }
                }
                break;
            // Same flow for code 23; note the list is infoListGTKY and the adapter is adapterJy.
            case "23":
                if (jyOpen) {
                    setDownIcon(tvJydj, "23");
                    getInfo("23", new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                        @Override
                        public void success(List<CompanyList2.InfoListBean> infoListBeans) {
                            infoListGTKY.addAll(infoListBeans);
                            if (adapterJy == null) {
                                adapterJy = new BaseCommonAdapter<CompanyList2.InfoListBean>(getActivity(), infoListGTKY, R.layout.item_child) {
                                    @Override
                                    public void convert(ViewHolder holder, int position, CompanyList2.InfoListBean mainBean) {
                                        initItem(holder, position, mainBean);
                                    }
                                };
                                listViewJydj.setAdapter(adapterJy);
                            } else {
                                adapterJy.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.getInstance().showMsg(error);
                        }
                    });
                } else {
                    setRightIcon(tvJydj, "23");
                    if (infoListGTKY.size() > 0) {
                        infoListGTKY.clear();
                        adapterJy.notifyDataSetChanged();
                    }
                }
                break;
            // Same flow for code 08 with infoListBM and adapterBm.
            case "08":
                if (bmOpen) {
                    setDownIcon(tvBmdj, "08");
                    getInfo("08", new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                        @Override
                        public void success(List<CompanyList2.InfoListBean> infoListBeans) {
                            infoListBM.addAll(infoListBeans);
                            if (adapterBm == null) {
                                adapterBm = new BaseCommonAdapter<CompanyList2.InfoListBean>(getActivity(), infoListBM, R.layout.item_child) {
                                    @Override
                                    public void convert(ViewHolder holder, int position, CompanyList2.InfoListBean mainBean) {
                                        initItem(holder, position, mainBean);
                                    }
                                };
                                listViewBmdj.setAdapter(adapterBm);
                            } else {
                                adapterBm.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.getInstance().showMsg(error);
                        }
                    });
                } else {
                    setRightIcon(tvBmdj, "08");
                    if (infoListBM.size() > 0) {
                        infoListBM.clear();
                        adapterBm.notifyDataSetChanged();
                    }
                }
                break;
            // Same flow for code 03 with infoListBG and adapterBg.
            case "03":
                if (bgOpen) {
                    setDownIcon(tvBgdj, "03");
                    getInfo("03", new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                        @Override
                        public void success(List<CompanyList2.InfoListBean> infoListBeans) {
                            infoListBG.addAll(infoListBeans);
                            if (adapterBg == null) {
                                adapterBg = new BaseCommonAdapter<CompanyList2.InfoListBean>(getActivity(), infoListBG, R.layout.item_child) {
                                    @Override
                                    public void convert(ViewHolder holder, int position, CompanyList2.InfoListBean mainBean) {
                                        initItem(holder, position, mainBean);
                                    }
                                };
                                listViewBgdj.setAdapter(adapterBg);
                            } else {
                                adapterBg.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.getInstance().showMsg(error);
                        }
                    });
                } else {
                    setRightIcon(tvBgdj, "03");
                    if (infoListBG.size() > 0) {
                        infoListBG.clear();
                        adapterBg.notifyDataSetChanged();
                    }
                }
                break;
            // Same flow for code 11 with infoListQSZBA and adapterQsz.
            case "11":
                if (qszOpen) {
                    setDownIcon(tvQsz, "11");
                    getInfo("11", new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                        @Override
                        public void success(List<CompanyList2.InfoListBean> infoListBeans) {
                            infoListQSZBA.addAll(infoListBeans);
                            if (adapterQsz == null) {
                                adapterQsz = new BaseCommonAdapter<CompanyList2.InfoListBean>(getActivity(), infoListQSZBA, R.layout.item_child) {
                                    @Override
                                    public void convert(ViewHolder holder, int position, CompanyList2.InfoListBean mainBean) {
                                        initItem(holder, position, mainBean);
                                    }
                                };
                                listViewQsz.setAdapter(adapterQsz);
                            } else {
                                adapterQsz.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.getInstance().showMsg(error);
                        }
                    });
                } else {
                    setRightIcon(tvQsz, "11");
                    if (infoListQSZBA.size() > 0) {
                        infoListQSZBA.clear();
                        adapterQsz.notifyDataSetChanged();
                    }
                }
                break;
            // Same flow for code 04 with infoListZX and adapterZx.
            case "04":
                if (zxOpen) {
                    setDownIcon(tvZxdj, "04");
                    getInfo("04", new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                        @Override
                        public void success(List<CompanyList2.InfoListBean> infoListBeans) {
                            infoListZX.addAll(infoListBeans);
                            if (adapterZx == null) {
                                adapterZx = new BaseCommonAdapter<CompanyList2.InfoListBean>(getActivity(), infoListZX, R.layout.item_child) {
                                    @Override
                                    public void convert(ViewHolder holder, int position, CompanyList2.InfoListBean mainBean) {
                                        initItem(holder, position, mainBean);
                                    }
                                };
                                listViewZxdj.setAdapter(adapterZx);
                            } else {
                                adapterZx.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.getInstance().showMsg(error);
                        }
                    });
                } else {
                    setRightIcon(tvZxdj, "04");
                    if (infoListZX.size() > 0) {
                        infoListZX.clear();
                        adapterZx.notifyDataSetChanged();
                    }
                }
                break;
            // Same flow for code 12 with infoListJyzx and adapterJyzx.
            case "12":
                if (jyzxOpen) {
                    setDownIcon(tvJyzx, "12");
                    getInfo("12", new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                        @Override
                        public void success(List<CompanyList2.InfoListBean> infoListBeans) {
                            infoListJyzx.addAll(infoListBeans);
                            if (adapterJyzx == null) {
                                adapterJyzx = new BaseCommonAdapter<CompanyList2.InfoListBean>(getActivity(), infoListJyzx, R.layout.item_child) {
                                    @Override
                                    public void convert(ViewHolder holder, int position, CompanyList2.InfoListBean mainBean) {
                                        initItem(holder, position, mainBean);
                                    }
                                };
                                listViewJyzx.setAdapter(adapterJyzx);
                            } else {
                                adapterJyzx.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.getInstance().showMsg(error);
                        }
                    });
                } else {
                    setRightIcon(tvJyzx, "12");
                    if (infoListJyzx.size() > 0) {
                        infoListJyzx.clear();
                        adapterJyzx.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Fills one row. The name opens the progress page, a red or green tag shows the status text,
     * and the show methods below turn on up to three buttons. The choice depends only on busiType
     * and state plus a few flags on the bean; position is not used.
     */
    private void initItem(ViewHolder holder, int position, CompanyList2.InfoListBean infoBaseBean) {
        Button btnPre = holder.getView(R.id.btn_pre);
        Button btnLicense = holder.getView(R.id.btn_license);
        Button btnNameDelay = holder.getView(R.id.btn_name_delay);//名称延期

        TextView tvCompanyName = holder.getView(R.id.tv_company_name);//控制显示
        TextView tvTitleLogo = holder.getView(R.id.tv_title_logo);//控制显示

        // All three buttons start hidden on every call, so only the branches below decide what is
        // visible, whatever the row view showed before.
        btnPre.setVisibility(View.GONE);
        btnNameDelay.setVisibility(View.GONE);
        btnLicense.setVisibility(View.GONE);
        String name = infoBaseBean.getName();
        //名称
        tvCompanyName.setText(TextUtils.isEmpty(name) ? "无核名登记" : name);
        // Tapping the name sends event 1 to click, which opens the progress web page for this
        // record.
        tvCompanyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(1, infoBaseBean);
            }
        });
        //红章处理
        String busiType = infoBaseBean.getBusiType();
        String state = infoBaseBean.getState();

        // Only the exact string "true" selects the red background; null or any other value gives
        // green.
        if (TextUtils.equals("true", infoBaseBean.getIsBoHui())) {
            tvTitleLogo.setBackgroundResource(R.drawable.title_red);
        } else {
            tvTitleLogo.setBackgroundResource(R.drawable.title_green);
        }

        String status = infoBaseBean.getStatus();//显示标签内容
        // With no status text the tag is hidden entirely, whatever background was chosen above.
        if (TextUtils.isEmpty(status)) {
            tvTitleLogo.setVisibility(View.GONE);
        } else {
            tvTitleLogo.setVisibility(View.VISIBLE);
            tvTitleLogo.setText(status);
        }


        // A null busiType becomes "" because switching on a null String throws
        // NullPointerException. "" matches no case, so such rows show only the name and tag.
        switch (busiType == null ? "" : busiType) {
            case "01"://名称登记
                // isContain uses TextUtils.equals, so a null state matches none of 07, 22, 24 or
                // 30. In that case the rejection button appears only when hasWp is "true".
                if (isContain(state, "07", "22", "24", "30")) {
                    showHztzs(btnPre, infoBaseBean);
                } else if (TextUtils.equals("true", infoBaseBean.getHasWp())) {
                    showBh(btnPre, infoBaseBean);
                }


                break;
            case "02":
                // Java binds && tighter than ||, so this reads (not restricted and state 12 and
                // signWay Y and a non-empty blicId) or getHasDzyyzz(). When getHasDzyyzz() is
                // true, the licence button shows for any state.
                if (!infoBaseBean.isNoDisplayYYZZ() && TextUtils.equals("12", state) &&
                        TextUtils.equals(infoBaseBean.getSignWay(), "Y") && !TextUtils.isEmpty(infoBaseBean.getBlicId())
                        || infoBaseBean.getHasDzyyzz()) {//状态是归档，非受限，无打印标识且有证号，显示　营业执照　按钮
                    showLic(btnLicense, infoBaseBean);
                }
                // unContain is true for any state outside 06, 08 and 10, null included. This check
                // and the rejection check below both use btnPre, but they never both fire, because
                // state 08 is excluded here.
                if (unContain(state, "06", "08", "10")) {  //（not  in 已补正，审核中，驳回 ）核准通知显示
                    showHztzs(btnPre, infoBaseBean);
                }
                if (TextUtils.equals("08", state) && TextUtils.equals("true", infoBaseBean.getHasWp())) {
                    showBh(btnPre, infoBaseBean);
                }
                break;
            case "03":
                // For example state 12 passes unContain, so the approval button shows. State 08
                // fails it and falls to the else branch, which shows the rejection notice only if
                // hasWp is "true".
                if (unContain(state, "06", "08", "10")) {  //（not  in 已补正，审核中，驳回 ）核准通知显示

                    showHztzs(btnPre, infoBaseBean);
                } else if (TextUtils.equals("08", state) && TextUtils.equals("true", infoBaseBean.getHasWp())) {
                    showBh(btnPre, infoBaseBean);
                }
                // Here the parentheses keep the state check outside the ||: state must be 12, and
                // then either an unrestricted record with a blicId or one with getHasDzyyzz() true
                // qualifies.
                if (TextUtils.equals("12", state) &&
                        (!infoBaseBean.isNoDisplayYYZZ() && !TextUtils.isEmpty(infoBaseBean.getBlicId()) ||
                                infoBaseBean.getHasDzyyzz())) {//状态是归档，非受限，无打印标识且有证号，显示　营业执照　按钮
                    showLic(btnLicense, infoBaseBean);
                }
                break;

            case "04":
                if (unContain(state, "06", "08", "10")) {  //（not  in 已补正，审核中，驳回 ）核准通知显示
                    showHztzs(btnPre, infoBaseBean);
                } else if (TextUtils.equals("08", state) && TextUtils.equals("true", infoBaseBean.getHasWp())) {
                    showBh(btnPre, infoBaseBean);
                }
                break;
            case "12":
                // Rejection is checked first; the approval notice appears only for state 07, so
                // any other state leaves btnPre hidden.
                if (TextUtils.equals("08", state) && TextUtils.equals("true", infoBaseBean.getHasWp())) {
                    showBh(btnPre, infoBaseBean);
                } else if (TextUtils.equals("07", state)) {
                    showHztzs(btnPre, infoBaseBean);
                }


                break;
            case "11":
                // The notice shows unless the state is 06 or 10, or the state is 08 with
                // allowReSub equal to "2". For example state 08 with allowReSub "1" still shows
                // it.
                if (!isContain(state, "06", "10")
                        && !(TextUtils.equals("08", state) && TextUtils.equals("2", infoBaseBean.getAllowReSub()))) {
                    showHztzs(btnPre, infoBaseBean);
                }
                break;
            case "08":
                // Both buttons can show together here, since the licence uses btnLicense and the
                // notice uses btnPre; state 12 with getHasDzyyzz() true shows both.
                if (infoBaseBean.getHasDzyyzz() && TextUtils.equals("12", state)) {
                    showLic(btnLicense, infoBaseBean);
                }

                if (isContain(state, "07", "11", "12", "20", "22")) {
                    showHztzs(btnPre, infoBaseBean);
                }

                break;
            case "21":
                // Only state 91 shows anything for this type. btnPre is given to showCns,
                // btnLicense to showGzs, and btnNameDelay to showNameDelay. Calling equals on the
                // literal keeps a null state from throwing.
                if ("91".equals(state)) {
                    showCns(btnPre, infoBaseBean);
                    showGzs(btnLicense, infoBaseBean);
                    showNameDelay(btnNameDelay, infoBaseBean);
                }
                break;
        }
    }


    /**
     * 获取已办业务
     */
    private void getInfo(String busType, MessageCallback<List<CompanyList2.InfoListBean>, String> callback) {
        // Every exit reports through callback. Validation failures call fail at once, before any
        // dialog is shown; the network result is delivered later on the thread that created the
        // Handler below.
        if (TextUtils.isEmpty(busType)) {
            callback.fail("业务类型为空");
            return;
        }
        // The stored user JSON is parsed on each call. Gson returns null for a missing or empty
        // string, which leads to the login failure below.
        UserBean.EntUserBean entUserBean = new Gson().fromJson(SystemUtil.getSharedString("user"), UserBean.EntUserBean.class);

        if (entUserBean == null || entUserBean.getId() == null) {
            callback.fail("请先登录");
            return;
        }
        // The shared dialog is shown only once the request is actually being sent; closeDialog in
        // the handler hides it whatever the outcome.
        showDialog();
        String url = AppUtils.getInstance().getUrl("zbybinfo");
        LogUtil.e("已办请求url:" + url);

        // Four fields are sent: the user's id, the business type code, signData fixed to "1", and
        // the stored token.
        Map<String, String> params = new HashMap<>(3);
        params.put("id", entUserBean.getId());
        params.put("busType", busType);
        params.put("signData", "1");
        params.put("token", SystemUtil.getSharedString("token"));
        //日志中不输出token
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("请求已办参数：" + logParams.toString());
        // The no-argument Handler binds to the calling thread's Looper. getInfo is reached from
        // click handlers on the main thread, so handleMessage can update views directly.
        AppUtils.getInstance().doVolley(url, params,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String result = msg.getData().getString("value");
                        if (result != null) {
                            // Unwraps arrays the server sends as quoted strings. For example
                            // "infoList":"[{\"name\":\"A\"}]" becomes "infoList":[{"name":"A"}],
                            // which Gson can map to a list. A null value is left null.
                            result = result.replace("\"[", "[").replace("]\"", "]").replace("\\", "");
                        }
                        closeDialog();
                        LogUtil.e("已经办返回值：" + result);
                        // msg.what equal to 1 means the request succeeded; any other value is
                        // reported as a generic failure, and the server text is not shown.
                        if (msg.what != 1) {
                            callback.fail("获取数据失败");
                        } else {//获取数据成功
                            try {
                                // A null result or a reply without infoList makes Gson or the size
                                // call throw, and the catch below turns that into a data error. An
                                // empty list is reported as no data rather than as success.
                                CompanyList2 entity = new Gson().fromJson(result, CompanyList2.class);
                                if (entity.isSuccess()) {
                                    List<CompanyList2.InfoListBean> infoList = entity.getInfoList();
                                    if (infoList.size() > 0) {
                                        callback.success(infoList);
                                    } else {
                                        callback.fail("暂无数据");
                                    }
                                } else {
                                    callback.fail(entity.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.fail("数据异常");
                            }
                        }
                    }
                }
        );
    }


    /**
     * Creates the shared dialog on first use and shows it again on later calls; if checkNameDelay
     * has replaced the field, its instance is the one reused.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity(), "加载中");
        }
        dialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so the handlers and
     * onHiddenChanged can call it at any time.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    private void setDownIcon(TextView tv, String busType) {
        setIcon(tv, busType, true);
    }

    private void setRightIcon(TextView tv, String busType) {
        setIcon(tv, busType, false);
    }

    /**
     * Draws the section's own icon on the left of the header and an arrow on the right: down for
     * open, right for closed. Unknown codes fall back to the app logo.
     */
    private void setIcon(TextView tv, String busType, boolean isDown) {
        Drawable arrow, icon;
        if (isDown) {
            arrow = getResources().getDrawable(R.drawable.down_icon);
        } else {
            arrow = getResources().getDrawable(R.drawable.right_icon);
        }
        // setCompoundDrawables only draws inside bounds already set on each drawable, so both
        // drawables get bounds from their minimum size first; without this they would not appear.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());

        switch (busType) {
            case "04": //注销登记
                icon = getResources().getDrawable(R.drawable.wh_unregister_icon);
                break;
            case "02"://设立登记
                icon = getResources().getDrawable(R.drawable.wh_start_register);
                break;
            case "01": //名称登记
                icon = getResources().getDrawable(R.drawable.wh_name_register);
                break;
            case "23"://个体经营
                icon = getResources().getDrawable(R.drawable.gtjy_already);
                break;
            case "12":
                icon = getResources().getDrawable(R.drawable.jyzx_icon);
                break;
            case "08": //备案登记
                icon = getResources().getDrawable(R.drawable.bm_already);
                break;
            case "11":
                icon = getResources().getDrawable(R.drawable.qsz_already);
                break;
            case "03": //变更登记
                icon = getResources().getDrawable(R.drawable.wh_change_register_icon);
                break;
            default:
                icon = getResources().getDrawable(R.mipmap.logo);
        }
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv.setCompoundDrawables(icon, null, arrow, null);//设置左侧和右侧图标
    }

    /**
     * Shows the name delay button; the server check runs only when the user taps it, not when the
     * row is built.
     */
    private void showNameDelay(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查数据是否在名称延期中
                checkNameDelay(infoBaseBean);
            }
        });
    }

    /**
     * 检查当前数据是否在名称延期期内
     */
    private void checkNameDelay(final CompanyList2.InfoListBean infoBaseBean) {
        // This replaces the shared dialog field, so closeDialog in the callback dismisses this
        // instance, and later showDialog calls reuse it with this text.
        dialog = new LoadingDialog(getContext(), "处理中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("checkZzhmDelay");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("token", SystemUtil.getSharedString("token"));
        // Only the stored token and the record's nameId are sent.
        params.put("nameId", infoBaseBean.getNameId());
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("名称延期检查返回值：" + value);

                switch (msg.what) {
                    case 1://成功
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            // optString turns a JSON boolean true into the string "true", so both
                            // true and "true" from the server pass this comparison; missing keys
                            // default to "false".
                            boolean success = TextUtils.equals("true",
                                    jsonObject.optString("success", "false"));
                            boolean nameFlag = TextUtils.equals("true",
                                    jsonObject.optString("nameFlag", "false"));
                            // Both flags must be true. Otherwise the server's msg is shown, or a
                            // default text when msg is absent.
                            if (success && nameFlag) {//业务可延期
                                // The delay screen receives busiId and nameId as extras.
                                Intent intent = new Intent(getActivity(), NameDelayActivity.class);
                                intent.putExtra("busiId", infoBaseBean.getBusiId());
                                intent.putExtra("nameId", infoBaseBean.getNameId());
                                startActivity(intent);
                            } else {
                                String toastMsg = jsonObject.optString("msg", "当前业务不可办理名称延期");
                                ToastUtil.getInstance().showMsg(toastMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常，请稍后再试");
                        }
                        break;

                    case 2://失败
                        // For this code the value string is shown as it is; any other code gets a
                        // fixed error text.
                        ToastUtil.getInstance().showMsg(value);
                        break;

                    default:
                        ToastUtil.getInstance().showMsg("未知错误，业务查检失败");
                }
                // Returning true tells the Handler the message is handled, so its own
                // handleMessage is not called.
                return true;
            }
        }));
    }

    /**
     * Turns btnPre into the approval notice button; type 01 gets a different label. Tapping sends
     * event 3, which goes through hztzsNeedSign before any preview opens.
     */
    private void showHztzs(Button button, CompanyList2.InfoListBean item) {
        final String busiType = item.getBusiType();
        button.setVisibility(View.VISIBLE);
        if (TextUtils.equals("01", busiType)) {
            button.setText("名称保留通知单");
        } else {
            button.setText("核准通知书");
        }
        button.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_blue));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(3, item);
            }
        });
    }

    /**
     * Also uses btnPre, with its own label and background. When this and showHztzs both run on one
     * row, the later call's text, background and listener win.
     */
    private void showBh(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("驳回通知书");
        button.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_bohui));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(2, infoBaseBean);
            }
        });
    }

    /**
     * Sends event 4, which previews a PDF by the record's yzId rather than busiId. No background
     * is set here, unlike showHztzs and showBh.
     */
    private void showLic(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("营业执照");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(4, infoBaseBean);
            }
        });
    }

    /**
     * Reuses btnLicense for type 21 rows and sends event 6.
     */
    private void showGzs(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("告知书");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(6, infoBaseBean);
            }
        });
    }

    /**
     * Reuses btnPre with the rejection-style background and sends event 5.
     */
    private void showCns(Button button, final CompanyList2.InfoListBean infoBaseBean) {
        button.setVisibility(View.VISIBLE);
        button.setText("承诺书");
        button.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_bohui));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(5, infoBaseBean);
            }
        });
    }

    /**
     * 全部按钮监听
     */
    private void click(int event, CompanyList2.InfoListBean infoBaseBean) {
        // Routes every row action by event number: 1 progress page, 2 rejection notice, 3 approval
        // notice check, 4 licence PDF, 5 and 6 letter PDFs. Any other number does nothing.
        if (event == 1) {//查看进度
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The page URL is the stored server address plus Api.PROJECT_NAME and a fixed path;
            // the web screen receives the record through the tag, busiType and busiId extras.
            intent.putExtra("url", SystemUtil.getSharedString("serverUrl") +
                    Api.PROJECT_NAME + "/template/app/appQygl/index.html");
            intent.putExtra("tag", "already");
            intent.putExtra("busiType", infoBaseBean.getBusiType());
            intent.putExtra("busiId", infoBaseBean.getBusiId());
            startActivity(intent);
        } else if (event == 2) {//驳回通知书
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            HashMap<String, String> params = new HashMap<>(4);
            // Preview parameters travel as one HashMap extra under "map". hztzs carries bhtzs
            // here, and cns or gzs for events 5 and 6.
            params.put("uploadUrl", "/apppdf.action");
            params.put("id", infoBaseBean.getBusiId());
            params.put("hztzs", "bhtzs");
            params.put("busiType", infoBaseBean.getBusiType());
            intent.putExtra("map", params);
            startActivity(intent);
        } else if (event == 3) {//核准通知书需要签章
            hztzsNeedSign(infoBaseBean);
        } else if (event == 4) {//查看电子营业执照
            LogUtil.e("展示电子营业执照");
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            HashMap<String, String> params = new HashMap<>(2);
            params.put("uploadUrl", "/downloadPDF.action");
            params.put("id", infoBaseBean.getYzId());
            intent.putExtra("map", params);
            startActivity(intent);
        } else if (event == 5 || event == 6) {//承诺书、告知书
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            HashMap<String, String> params = new HashMap<>(3);
            params.put("uploadUrl", "/apppdf.action");
            params.put("id", infoBaseBean.getBusiId());
            // Events 5 and 6 share this path and differ only in this value: cns for 5, gzs for 6.
            params.put("hztzs", event == 5 ? "cns" : "gzs");
            intent.putExtra("map", params);
            startActivity(intent);
        }
    }

    /**
     * 通知书预览规则：
     * 1.名称登记可直接预览，无需签章
     * 2.注销结果通知书可直接预览，无需签章
     * 3.备案基本情况信息表可直接预览，无需签章
     * 4.业务类型12可直接预览，无需签章
     * 5.其他业务的核准通知书已生成或配置为无需签章时可直接预览，否则需签章
     */
    private void hztzsNeedSign(CompanyList2.InfoListBean item) {
        // Asks the server whether the approval notice exists, then opens either a plain preview or
        // the signing preview. The config is parsed before the type check; a missing config makes
        // fromJson return null, getSysConstants then throws, and the catch shows the error toast
        // for every type.
        LogUtil.e("已办业务对象：" + item.toString());
        // A local dialog is used, so the shared field and closeDialog are not involved; the
        // callback dismisses it first, whatever the result.
        final LoadingDialog dialog = new LoadingDialog(getActivity(), "核准通知书信息获取中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("hasHztzs");
        HashMap<String, String> params = new HashMap<>(2);
        // The existence check is keyed by busiId and the stored token only.
        params.put("busiId", item.getBusiId());
        params.put("token", SystemUtil.getSharedString("token"));
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing())
                    dialog.dismiss();
                LogUtil.e("查询核准通知书状态: " + msg.getData().getString("value"));
                if (msg.what != 1) {//异常
                    ToastUtil.getInstance().showMsg("获取核准通知书信息异常");
                } else {//正常,判断核准通知书是否生成
                    String value = msg.getData().getString("value");
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // A missing or unparseable hasHztzs counts as false.
                        boolean hasHztzs = jsonObject.optBoolean("hasHztzs", false);
                        String configJson = SystemUtil.getSharedString("config");
                        String hztzsShowGDJLB = new Gson().fromJson(configJson, ConfigBean.class).
                                getSysConstants().getHztzsShowGDJLB();
                        String busiType = item.getBusiType();
                        if (TextUtils.equals("01", busiType) || TextUtils.equals("04", busiType) ||
                                TextUtils.equals("08", busiType) ||
                                TextUtils.equals("12", busiType)) {//以上业务类型无需签章
                            Intent intent = new Intent(getActivity(), PreviewActivity.class);
                            HashMap<String, String> params = new HashMap<>();
                            // The same four parameters are used by both plain preview branches and
                            // by the signing screen; only the target activity and extras differ.
                            params.put("uploadUrl", "/getPdfView.action");
                            params.put("busiLink", "02");
                            params.put("busiId", item.getBusiId());
                            params.put("returnType", "03");

                            intent.putExtra("map", params);
                            startActivity(intent);
                        } else {
                            // For example type 02 with hasHztzs false and hztzsShowGDJLB "Y"
                            // reaches the signing screen, while the same record with "n" previews
                            // directly, because the comparison ignores case.
                            if (hasHztzs || "N".equalsIgnoreCase(hztzsShowGDJLB)) {//返回核准通知书存在或是无需签章
                                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("uploadUrl", "/getPdfView.action");
                                params.put("busiLink", "02");
                                params.put("busiId", item.getBusiId());
                                params.put("returnType", "03");
                                intent.putExtra("map", params);
                                startActivity(intent);
                            } else {//返回核准通知书不存在,又需要签章打印核准通知书
                                Intent intent = new Intent(getActivity(), PdfSignPreviewActivity.class);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("uploadUrl", "/getPdfView.action");
                                params.put("busiLink", "02");
                                params.put("busiId", item.getBusiId());
                                params.put("returnType", "03");
                                intent.putExtra("map", params);
                                intent.putExtra("busiType", item.getBusiType());
                                intent.putExtra("tag", "hztzs");
                                // Started for a result with request code 100. Only the signing
                                // screen gets the busiType extra and the tag hztzs.
                                startActivityForResult(intent, 100);
                            }
                        }
                    } catch (JSONException | RuntimeException e) {
                        ToastUtil.getInstance().showMsg("获取核准通知书信息异常");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 判断当前条件是否包含
     *
     * @param status 待判定参数BusiState
     * @param params 比对数据BusiState数组
     * @return true:包含，false:不包含
     */
    private boolean isContain(String status, String... params) {
        // With no candidates the result is false; with one candidate it is a direct comparison.
        // TextUtils.equals treats two nulls as equal, so a null status matches only a null
        // candidate.
        if (params.length == 0) {
            return false;
        } else if (params.length == 1) {
            return TextUtils.equals(status, params[0]);
        }
        for (String param : params) {
            if (TextUtils.equals(status, param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前条件是否不包含
     *
     * @param status 待判定参数BusiState
     * @param params 比对数据BusiState数组
     * @return true 不包含，false 包含
     */
    private boolean unContain(String status, String... params) {
        // Mirror of isContain: with no candidates every state passes. For example unContain("12",
        // "06", "08", "10") returns true, and unContain("08", "06", "08", "10") returns false.
        if (params.length == 0) {//没有状态，全部显示
            return true;
        } else if (params.length == 1) {
            return !TextUtils.equals(status, params[0]);
        }
        for (String param : params) {
            if (TextUtils.equals(status, param)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment only dismisses the shared dialog. A request already sent still
        // delivers its result, and hztzsNeedSign's local dialog is not affected.
        if (hidden) {//处于隐藏状态
            closeDialog();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

}
