/*
 * Gson-filled search result holding two lists, products and articles; either list is null when its
 * key is missing.
 */
package cn.norvemex.purchase.domain;

import java.util.List;

/**
 * 搜索结果: 商品和文章
 */
public class SearchDatas {
	private List<Product> products;
	private List<IdTitle> articles;

	public List<Product> getProducts() {
		return products;
	}

	public List<IdTitle> getArticles() {
		return articles;
	}
}
