/*
 * Shows search results for the keyword passed in the key intent extra. initData posts the keyword
 * to User/search. On success the returned products, then the articles, are wrapped into one
 * SearchData list, which the adapter and the item click listener both read by position. Product
 * rows and article rows share one layout with one half hidden, and a tap opens the goods detail
 * screen or the article detail screen. An empty result or a failed request shows the no-data view
 * instead.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.IdTitle;
import cn.norvemex.purchase.domain.Product;
import cn.norvemex.purchase.domain.SearchDatas;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResActivity extends BaseActivity {

	private String uid;
	private final int REQUEST_INFO = 1;
	private List<SearchData> datas;

	@Override
	protected void initView() {
		setContentView(R.layout.search_res_activity);
		// The search box only displays the keyword; tapping it, or the title's right button,
		// closes this screen.
		setText(R.id.et_search, getIntentExtra("key"));
		findViewById(R.id.bt_title_right).setOnClickListener(this);
		findViewById(R.id.et_search).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		requestInfo(getIntentExtra("key"));
	}

	private void requestInfo(String key) {
		showProgressBar(null);
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("keyword", key);
		BeanRequest<SearchDatas, DefaultMamahaoServerError> req = new BeanRequest<SearchDatas, DefaultMamahaoServerError>(context, map, "User/search", this,
				SearchDatas.class);
		addRequestQueue(req, REQUEST_INFO);
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
			case REQUEST_INFO:
				SearchDatas d = (SearchDatas) data;
				// Products are added before articles, so product rows always come first in the
				// list.
				datas = new ArrayList<SearchData>();
				if (d.getProducts() != null && d.getProducts().size() > 0) {
					for (Product p : d.getProducts()) {
						SearchData searchData = new SearchData();
						searchData.product = p;
						datas.add(searchData);
					}
				}
				if (d.getArticles() != null && d.getArticles().size() > 0) {
					for (IdTitle article : d.getArticles()) {
						SearchData searchData = new SearchData();
						searchData.article = article;
						datas.add(searchData);
					}
				}
				if (datas.size() > 0) {
					ListView listview = (ListView) findViewById(R.id.listview);
					listview.setAdapter(new CommonAdapter<SearchData>(context, datas, R.layout.item_search_res) {

						@Override
						public void convert(BaseViewHolder holder, SearchData itemData, int position, ViewGroup parent) {
							// Each SearchData holds exactly one of product or article, so a null
							// product means the row is an article.
							if (itemData.product != null) {
								holder.getView(R.id.view_products).setVisibility(View.VISIBLE);
								holder.getView(R.id.view_articles).setVisibility(View.GONE);
								holder.setImageByUrl(R.id.iv_img, itemData.product.getImg(), ImageUtils.imgOptionsMiddle);
								holder.setText(R.id.tv_name, itemData.product.getName());
								holder.setText(R.id.tv_spec, itemData.product.getSpec());
								holder.setText(R.id.tv_factory, itemData.product.getFactory());
							} else {
								holder.getView(R.id.view_products).setVisibility(View.GONE);
								holder.getView(R.id.view_articles).setVisibility(View.VISIBLE);
								holder.setText(R.id.tv_article_name, itemData.article.getTitle());
								holder.setText(R.id.tv_content, itemData.article.getContent());
							}
						}
					});

					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// datas is the same list given to the adapter, so the tapped position
							// maps straight to its entry.
							SearchData itemData = datas.get(position);
							if (itemData.product != null) {
								startActivity(new Intent(context, GoodsDetailActivity.class).putExtra("id", itemData.product.getId()));
							} else {
								startActivity(new Intent(context, XiaoxieDetailActivity.class).putExtra("id", itemData.article.getId()).putExtra("title", itemData.article.getTitle()));
							}
						}
					});

				} else {
					// Reached when products and articles are both null or empty.
					findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.bt_title_right:
			case R.id.et_search:
				finish();
				break;

		}
	}

	/**
	 * One result row; only one of the two fields is set when it is built in onResponseSuccess.
	 */
	public class SearchData {
		private Product product;
		private IdTitle article;
	}
}
