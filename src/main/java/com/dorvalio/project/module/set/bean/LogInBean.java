/*
 * Carries one user's account and profile data as a mutable, serializable set of String fields that
 * callers fill through setters and read back through getters. No field is checked, converted or
 * derived from another here. Paired values, such as a raw time and its formatted form or a code
 * and its display name, stay consistent only if callers set both. toString gives a one-line dump
 * with password and secques hidden.
 */
package com.dorvalio.project.module.set.bean;

import java.io.Serializable;

/**
 * There is no custom readObject or writeObject and no transient field, so default serialization
 * writes every field, password and secques included.
 */
public class LogInBean implements Serializable{
	
	/**
	 * The id is fixed at 1L, so adding or removing fields does not change it. Older serialized
	 * forms still load, and any field missing from the stream is left null.
	 */
	private static final long serialVersionUID= 1L;
	/**
	 * Held as text like every other field, with no numeric form checked, so a caller that compares
	 * or sorts ids must parse them itself.
	 */
	private String uid;
	private String username;
	/**
	 * 性别
	 */
	private String gender;
	/**
	 * Stored exactly as set; only toString masks it, while getPassword returns the value
	 * unchanged.
	 */
	private String password;
	/**
	 * Handled like password in toString: any non-null value prints as "******".
	 */
	private String secques;
	/**
	 * 注册时间
	 */
	private String regtime;
	private String rzm;
	/**
	 * 最后访问
	 */
	private String lastvisit;
	/**
	 * Set independently of lastvisit, since nothing here computes one from the other. After
	 * lastvisit changes, this field keeps its old text until it is set too; the same holds for
	 * regtime_format and lastpost_format.
	 */
	private String lastvisit_format;
	/**
	 * Plain text, with no address format checked; regip is treated the same way.
	 */
	private String lastip;
	private String mblogs;
	/**
	 * 签名
	 */
	private String introduction;
	/**
	 * 头像
	 */
	private String photo;
	/**
	 * 注册时间
	 */
	private String regtime_format;
	/**
	 * Kept apart from province_name, so setting one leaves the other untouched; city and city_name
	 * behave the same way.
	 */
	private String province;
	//省份
	private String province_name;
	private String city;
	//城市
	private String city_name;
	private String regip;
	private String msn;
	private String qq;
	/**
	 * 邮箱
	 */
	private String email;
	private String styleid;
	private String contacter;
	//昵称
	private String nickname;
	private String groupid;
	private String lastpost;
	private String lastpost_format;
	private String lastmbid;
	//手机号
	private String mobile;
	private String quiet;
	private String newfavtopics;
	/**
	 * 帖子收藏数
	 */
	private String favoriteNum;
	private String auth;
	/**
	 * 是否开启提示音
	 */
	private String prompts;
	private String regfrom;
	private String event_ad;
	private String headIcon;
	private String distributions;
	/**
	 * 粉丝数
	 */
	private String followers;
	/**
	 * 关注数
	 */
	private String followees;
	private String active;
	private String admingid;
	/**
	 * 话题数
	 */
	private String topicNum;
	/**
	 * Count values such as this one, favoriteNum, followers, followees and topicNum are Strings. A
	 * value like "12" must be parsed by callers, and a null or non-numeric value is accepted
	 * without error.
	 */
	private String iconCount;
	/**
	 * Not derived from gender; the two are set separately and may disagree.
	 */
	private String gender_Zh;
	/**
	 * 是否开启短信提示
	 */
	private String smsnotice;
	private String userType;
	/**
	 * Prints every field, in an order unrelated to declaration order, with the password and the
	 * security answer masked. Unset fields appear as "null". A new field shows up here only if it
	 * is added by hand.
	 */
	@Override
	public String toString() {
		// A masked field prints "******" for any non-null value, even an empty one. For example,
		// password "" gives "password=******" and password null gives "password=null".
		return "LogInBean [uid=" + uid + ", city_name=" + city_name
				+ ", prompts=" + prompts + ", regfrom=" + regfrom
				+ ", event_ad=" + event_ad + ", distributions=" + distributions
				+ ", password=" + (password == null ? null : "******") + ", userType=" + userType
				+ ", smsnotice=" + smsnotice + ", city=" + city + ", iconCount="
				+ iconCount + ", admingid=" + admingid + ", followers="
				+ followers + ", username=" + username + ", regip=" + regip
				+ ", newfavtopics=" + newfavtopics + ", lastvisit_format="
				+ lastvisit_format + ", province=" + province + ", gender="
				+ gender + ", groupid=" + groupid + ", qq=" + qq
				+ ", lastvisit=" + lastvisit + ", followees=" + followees
				+ ", msn=" + msn + ", nickname=" + nickname + ", contacter="
				+ contacter + ", lastpost=" + lastpost + ", secques=" + (secques == null ? null : "******")
				+ ", quiet=" + quiet + ", lastip=" + lastip + ", photo=" + photo
				+ ", headIcon=" + headIcon + ", lastmbid=" + lastmbid
				+ ", lastpost_format=" + lastpost_format + ", regtime="
				+ regtime + ", province_name=" + province_name + ", mblogs="
				+ mblogs + ", styleid=" + styleid + ", email=" + email
				+ ", regtime_format=" + regtime_format + ", topicNum="
				+ topicNum + ", active=" + active + ", rzm=" + rzm
				+ ", introduction=" + introduction + ", favoriteNum="
				+ favoriteNum + ", auth=" + auth + ", gender_Zh=" + gender_Zh
				+ ", mobile=" + mobile + "]";
	}
	/**
	 * Each getter returns the stored reference as is, so a field never set returns null.
	 */
	public String getActive() {
		return active;
	}
	public String getAdmingid() {
		return admingid;
	}
	public String getAuth() {
		return auth;
	}
	public String getCity() {
		return city;
	}
	public String getCity_name() {
		return city_name;
	}
	public String getContacter() {
		return contacter;
	}
	public String getDistributions() {
		return distributions;
	}
	public String getEmail() {
		return email;
	}
	public String getEvent_ad() {
		return event_ad;
	}
	public String getFavoriteNum() {
		return favoriteNum;
	}
	public String getFollowees() {
		return followees;
	}
	public String getFollowers() {
		return followers;
	}
	public String getGender() {
		return gender;
	}
	public String getGender_Zh() {
		return gender_Zh;
	}
	public String getGroupid() {
		return groupid;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public String getIconCount() {
		return iconCount;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getLastip() {
		return lastip;
	}
	public String getLastmbid() {
		return lastmbid;
	}
	public String getLastpost() {
		return lastpost;
	}
	public String getLastpost_format() {
		return lastpost_format;
	}
	public String getLastvisit() {
		return lastvisit;
	}
	public String getLastvisit_format() {
		return lastvisit_format;
	}
	public String getMblogs() {
		return mblogs;
	}
	public String getMobile() {
		return mobile;
	}
	public String getMsn() {
		return msn;
	}
	public String getNewfavtopics() {
		return newfavtopics;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPassword() {
		return password;
	}
	public String getPhoto() {
		return photo;
	}
	public String getPrompts() {
		return prompts;
	}
	public String getProvince() {
		return province;
	}
	public String getProvince_name() {
		return province_name;
	}
	public String getQq() {
		return qq;
	}
	public String getQuiet() {
		return quiet;
	}
	public String getRegfrom() {
		return regfrom;
	}
	public String getRegip() {
		return regip;
	}
	public String getRegtime() {
		return regtime;
	}
	public String getRegtime_format() {
		return regtime_format;
	}
	public String getRzm() {
		return rzm;
	}
	/**
	 * Returns the unmasked value; only toString hides it.
	 */
	public String getSecques() {
		return secques;
	}
	public String getSmsnotice() {
		return smsnotice;
	}
	public String getStyleid() {
		return styleid;
	}
	public String getTopicNum() {
		return topicNum;
	}
	public String getUid() {
		return uid;
	}
	public String getUsername() {
		return username;
	}
	public String getUserType() {
		return userType;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public void setAdmingid(String admingid) {
		this.admingid = admingid;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public void setContacter(String contacter) {
		this.contacter = contacter;
	}
	public void setDistributions(String distributions) {
		this.distributions = distributions;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEvent_ad(String event_ad) {
		this.event_ad = event_ad;
	}
	public void setFavoriteNum(String favoriteNum) {
		this.favoriteNum = favoriteNum;
	}
	public void setFollowees(String followees) {
		this.followees = followees;
	}
	public void setFollowers(String followers) {
		this.followers = followers;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setGender_Zh(String gender_Zh) {
		this.gender_Zh = gender_Zh;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	public void setIconCount(String iconCount) {
		this.iconCount = iconCount;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setLastip(String lastip) {
		this.lastip = lastip;
	}
	public void setLastmbid(String lastmbid) {
		this.lastmbid = lastmbid;
	}
	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}
	public void setLastpost_format(String lastpost_format) {
		this.lastpost_format = lastpost_format;
	}
	public void setLastvisit(String lastvisit) {
		this.lastvisit = lastvisit;
	}
	public void setLastvisit_format(String lastvisit_format) {
		this.lastvisit_format = lastvisit_format;
	}
	public void setMblogs(String mblogs) {
		this.mblogs = mblogs;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setMsn(String msn) {
		this.msn = msn;
	}
	public void setNewfavtopics(String newfavtopics) {
		this.newfavtopics = newfavtopics;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * Accepts null, which toString then prints as "null" rather than masked.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setPrompts(String prompts) {
		this.prompts = prompts;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public void setQuiet(String quiet) {
		this.quiet = quiet;
	}
	public void setRegfrom(String regfrom) {
		this.regfrom = regfrom;
	}
	public void setRegip(String regip) {
		this.regip = regip;
	}
	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}
	public void setRegtime_format(String regtime_format) {
		this.regtime_format = regtime_format;
	}
	public void setRzm(String rzm) {
		this.rzm = rzm;
	}
	public void setSecques(String secques) {
		this.secques = secques;
	}
	public void setSmsnotice(String smsnotice) {
		this.smsnotice = smsnotice;
	}
	public void setStyleid(String styleid) {
		this.styleid = styleid;
	}
	public void setTopicNum(String topicNum) {
		this.topicNum = topicNum;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Like every setter here, it replaces the field with no check, and passing null clears it.
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}
	
}
