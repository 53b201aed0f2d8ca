/*
 * Complaint detail record filled by Gson. Every field is a string read through a getter, with no
 * setters, and keys missing from the JSON leave nulls.
 */
package cn.norvemex.purchase.domain;

/**
 * 投诉详情 (User/comDetails)
 */
public class TousuData {
	private String pname;
	private String comto;
	private String buytime;
	private String name;
	private String tel;
	private String provinces;
	private String address;
	private String comment;

	public String getPname() {
		return pname;
	}

	public String getComto() {
		return comto;
	}

	public String getBuytime() {
		return buytime;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getProvinces() {
		return provinces;
	}

	public String getAddress() {
		return address;
	}

	public String getComment() {
		return comment;
	}
}
