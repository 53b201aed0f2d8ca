/*
 * Collects a complaint about one product and sends it to the server. Startup fills the product,
 * name and phone from the intent and preferences, builds a fixed category list and asks the server
 * for the complaint targets. Taps on the lists, the date picker and the region dialog store the
 * choices in fields. Submit checks those fields and the views, then posts them. A successful reply
 * shows a confirmation view and closes the screen a second later.
 */
package cn.elnolin.zhenbao;

import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.ChoiceAddressDialog;
import cn.norvemex.purchase.domain.IdTitle;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.DateTimePickDialogUtil;
import cn.norvemex.purchase.utils.SharedPreference;
import cn.elnolin.zhenbao.fragment.RecordFragment;

import java.util.ArrayList;
import java.util.List;

public class TousuActivivty extends BaseActivity implements ChoiceAddressDialog.OnForResultCallBack {

	/**
	 * Whether the agreement text is collapsed to four lines. It starts true, so the first tap on
	 * view_agreement expands the text to twenty lines and shows the up icon.
	 */
	private boolean isShowAgree = true;
	/**
	 * Agreement checkbox state. It starts checked, and requestTousu refuses to send while it is
	 * false.
	 */
	private boolean isAgree = true;
	private ListView listview;
	private ListView listview_tousufenlei;
	/**
	 * Id of the chosen complaint target, set only by a tap in the server-loaded list. It stays
	 * null until then, which blocks submission.
	 */
	private String comto;
	/**
	 * Chosen category. The local entries use the same text as id and label, so the label itself is
	 * what gets sent.
	 */
	private String tousufenlei;
	private List<TousuActivivty.TousuToData> tousuToDatas;
	private List<TousuActivivty.TousuToData> tousuFenleiDatas;
	/**
	 * onResponseSuccess switches on these ids to tell the submit reply from the target-list reply.
	 */
	private final int REQUEST_TOUSU = 0;
	private final int REQUEST_TOUSUTO = 1;
	private EditText tv_buytime;
	private ChoiceAddressDialog mDialog;
	/**
	 * Region text that onCallBack builds as province>city>area. It is null until the dialog
	 * reports success.
	 */
	private String provinces;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_tousu);
		initTitleBar("投诉", Constant.DEFAULT_LEFT_BACK, "提交");
		bt_title_right.setTextColor(Color.parseColor("#f4d623"));
		bt_title_right.setOnClickListener(this);
		findViewById(R.id.tv_comto).setOnClickListener(this);
		findViewById(R.id.tv_tousufenlei).setOnClickListener(this);
		findViewById(R.id.iv_time).setOnClickListener(this);
		findViewById(R.id.tv_provinces).setOnClickListener(this);
		findViewById(R.id.view_agreement).setOnClickListener(this);
		findViewById(R.id.tv_agree).setOnClickListener(this);
		tv_buytime = (EditText) findViewById(R.id.tv_buytime);
		listview = (ListView) findViewById(R.id.listview);
		listview_tousufenlei = (ListView) findViewById(R.id.listview_tousufenlei);

		mDialog = new ChoiceAddressDialog(this, R.style.dialog_re);
		mDialog.setOnForResultCallBack(this);

	}

	@Override
	protected void initData() {
		// Name and phone come from stored preferences. At submit only the name view is read back;
		// the phone is taken from preferences again.
		setText(R.id.tv_pname, getIntentExtra("pname"));
		setText(R.id.tv_name, SharedPreference.getString(context, "username"));
		setText(R.id.tv_tel, SharedPreference.getString(context, "userphone"));
		initTousuFenlei();
		requestTousuTo();
	}

	/**
	 * Categories are fixed in code, while the targets come from the server.
	 */
	private void initTousuFenlei() {

		tousuFenleiDatas = new ArrayList<TousuActivivty.TousuToData>();
		tousuFenleiDatas.add(new TousuToData("质量问题", "质量问题"));
		tousuFenleiDatas.add(new TousuToData("售后服务", "售后服务"));
		tousuFenleiDatas.add(new TousuToData("合同问题", "合同问题"));
		tousuFenleiDatas.add(new TousuToData("虚假宣传", "虚假宣传"));
		tousuFenleiDatas.add(new TousuToData("价格问题", "价格问题"));
		tousuFenleiDatas.add(new TousuToData("安全问题", "安全问题"));
		tousuFenleiDatas.add(new TousuToData("其他问题", "其他问题"));
		if (tousuFenleiDatas != null && tousuFenleiDatas.size() > 0) {
			listview_tousufenlei.setAdapter(new CommonAdapter<TousuActivivty.TousuToData>(context, tousuFenleiDatas, R.layout.item_tousu_cometo) {
				@Override
				public void convert(BaseViewHolder holder, TousuToData itemData, int position, ViewGroup parent) {
					holder.setText(R.id.tv_title, itemData.getCate());
				}
			});

			listview_tousufenlei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tousufenlei = tousuFenleiDatas.get(position).getId();
					setText(R.id.tv_tousufenlei, tousuFenleiDatas.get(position).getCate());
					listview_tousufenlei.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_right:
			requestTousu();
			break;
		// Tapping the header toggles the list and swaps the arrow icon: down when the list is
		// hidden, up when it is shown.
		case R.id.tv_comto:
			if (listview.getVisibility() == View.VISIBLE) {
				listview.setVisibility(View.GONE);
				findTextView(R.id.tv_comto).setCompoundDrawables(null, null, CommonUtils.GetDrawable(context, R.drawable.ic_folder_down), null);
			} else {
				listview.setVisibility(View.VISIBLE);
				findTextView(R.id.tv_comto).setCompoundDrawables(null, null, CommonUtils.GetDrawable(context, R.drawable.ic_folder_up), null);
			}
			break;
		case R.id.tv_tousufenlei:
			if (listview_tousufenlei.getVisibility() == View.VISIBLE) {
				listview_tousufenlei.setVisibility(View.GONE);
				findTextView(R.id.tv_tousufenlei).setCompoundDrawables(null, null, CommonUtils.GetDrawable(context, R.drawable.ic_folder_down), null);
			} else {
				listview_tousufenlei.setVisibility(View.VISIBLE);
				findTextView(R.id.tv_tousufenlei).setCompoundDrawables(null, null, CommonUtils.GetDrawable(context, R.drawable.ic_folder_up), null);
			}
			break;
		case R.id.iv_time:
			// The picker is given the purchase-time field, which requestTousu reads as buytime.
			DateTimePickDialogUtil diaog = new DateTimePickDialogUtil(this,"");
			diaog.dateTimePicKDialog(tv_buytime);
			break;
		case R.id.tv_provinces:
			// The dialog reports back through onCallBack, which fills provinces.
			mDialog.show();
			break;
		case R.id.view_agreement:
			isShowAgree = !isShowAgree;
			if (isShowAgree) {
				findTextView(R.id.tv_xieyi).setMaxLines(4);
				findImageView(R.id.iv_agree).setImageResource(R.drawable.dow);
			} else {
				findTextView(R.id.tv_xieyi).setMaxLines(20);
				findImageView(R.id.iv_agree).setImageResource(R.drawable.up);
			}
			break;
		case R.id.tv_agree:
			isAgree = !isAgree;
			// Only the checkbox icon changes here; the state itself is tested at submit.
			if (isAgree) {
				findTextView(R.id.tv_agree).setCompoundDrawables(CommonUtils.GetDrawable(context, R.drawable.checkbox_on), null, null, null);
			} else {
				findTextView(R.id.tv_agree).setCompoundDrawables(CommonUtils.GetDrawable(context, R.drawable.checkbox_off), null, null, null);
			}
			break;
		}
	}

	/**
	 * Loads the complaint targets for the product id from the intent. The reply arrives in
	 * onResponseSuccess under REQUEST_TOUSUTO and fills listview.
	 */
	private void requestTousuTo() {
		showProgressBar(null);
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("id", getIntentExtra("id"));
		PureListRequest<TousuActivivty.TousuToData, DefaultMamahaoServerError> req = new PureListRequest<TousuActivivty.TousuToData, DefaultMamahaoServerError>(context, map, "User/complaintTo",
				this, TousuActivivty.TousuToData.class);
		addRequestQueue(req, REQUEST_TOUSUTO);
	}

	/**
	 * Checks run in this order, and the first failure shows a toast and returns without sending:
	 * agreement, target, category, purchase time, name, province, street address. The remark is
	 * optional and is sent only when non-empty.
	 */
	private void requestTousu() {
		if (!isAgree) {
			showToast("请您先阅读并同意投诉协议");
			return;
		}
		if (TextUtils.isEmpty(comto)) {
			showToast("请选择投诉至");
			return;
		}
		if (TextUtils.isEmpty(tousufenlei)) {
			showToast("请选择投诉分类");
			return;
		}
		CharSequence time = findTextView(R.id.tv_buytime).getText();
		if (TextUtils.isEmpty(time)) {
			showToast("请选择购买时间");
			return;
		}
		CharSequence name = findTextView(R.id.tv_name).getText();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入您的姓名");
			return;
		}
		if (TextUtils.isEmpty(provinces)) {
			showToast("请选择省市区");
			return;
		}
		CharSequence address = findTextView(R.id.tv_address).getText();
		if (TextUtils.isEmpty(address)) {
			showToast("请输入你的详细街道名称");
			return;
		}
		showProgressBar(null);
		BeanRequest<IdTitle, DefaultMamahaoServerError> req = new BeanRequest<IdTitle, DefaultMamahaoServerError>(context, "User/complaint", this, IdTitle.class);
		req.setParam("uid", MyApplication.getInstance().getMemberId());
		// pid and pname come from the same intent extras used at startup, so the complaint refers
		// to the product this screen was opened for.
		req.setParam("pid", getIntentExtra("id"));
		req.setParam("pname", getIntentExtra("pname"));
		req.setParam("comto", comto);
		req.setParam("tousufenlei", tousufenlei);
		req.setParam("buytime", time.toString().trim());
		req.setParam("name", name.toString().trim());
		// tel is read from preferences, not from the tv_tel view.
		req.setParam("tel", SharedPreference.getString(context, "userphone"));
		req.setParam("provinces", provinces);
		req.setParam("address", address.toString().trim());
		CharSequence remark = findTextView(R.id.tv_remark).getText();
		if (!TextUtils.isEmpty(remark)) {
			req.setParam("remark", remark.toString().trim());
		}
		// handleSimpleRes is set on the tag for this submit, but not for the target-list load.
		addRequestQueue(req, REQUEST_TOUSU, new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_TOUSUTO:
			tousuToDatas = (List<TousuActivivty.TousuToData>) data;
			// With a null or empty list no adapter is set. comto can then never be chosen, and
			// submission stops at the target check.
			if (tousuToDatas != null && tousuToDatas.size() > 0) {
				listview.setAdapter(new CommonAdapter<TousuActivivty.TousuToData>(context, tousuToDatas, R.layout.item_tousu_cometo) {
					@Override
					public void convert(BaseViewHolder holder, TousuToData itemData, int position, ViewGroup parent) {
						holder.setText(R.id.tv_title, itemData.getCate());
					}
				});

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// requestTousu sends the id as comto, not the label.
						comto = tousuToDatas.get(position).getId();
						setText(R.id.tv_comto, tousuToDatas.get(position).getCate());
						listview.setVisibility(View.GONE);
					}
				});
			}
			break;
		 case REQUEST_TOUSU:
			 findViewById(R.id.view_ok).setVisibility(View.VISIBLE);
			 RecordFragment.isRefresh = true;
			 // The success view stays visible for one second, on a background thread, before the
			 // screen closes. If the sleep is interrupted, finish is skipped and the screen stays
			 // open.
			 new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			 }).start();
			 break;
		}
	}

	/**
	 * Runs for a failure of either request, including loading the target list. It shows the
	 * server's message, and the form stays open with what was entered.
	 */
	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
	}

	/**
	 * One option row for either list, holding the id sent to the server and the cate label shown.
	 * The target-list reply is built into this type, since TousuToData.class is passed to
	 * PureListRequest.
	 */
	public class TousuToData {
		public TousuToData(String id, String cate) {
			this.id = id;
			this.cate = cate;
		}

		public TousuToData() {
		}

		private String id;
		private String cate;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCate() {
			return cate;
		}

		public void setCate(String cate) {
			this.cate = cate;
		}
	}

	@Override
	public void onCallBack(boolean isSucced, String province, String city, String area) {
		// When isSucced is false, provinces keeps its previous value. Otherwise province A, city B
		// and area C become A>B>C.
		if (isSucced) {
			provinces =  province + ">" + city+ ">" + area;
			setText(R.id.tv_provinces, provinces);
        }
	}
}
