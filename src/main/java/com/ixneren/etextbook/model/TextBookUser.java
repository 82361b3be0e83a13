/*
 * A user's profile as fastjson binds it, and the object handed between screens inside an Intent.
 * Being Serializable, it writes every non-static, non-transient field with the object when it is
 * put into an extra. It has only plain getters and setters, with no checks or derived values.
 */
package com.ixneren.etextbook.model;

import java.io.Serializable;

/**
 * 用户信息 (table textbook_user), bound by fastjson from the profile answer and passed as an
 * Intent extra.
 */
public class TextBookUser implements Serializable {
	/**
	 * The numeric id is a separate field from the text userId and userCode. Nothing here links
	 * them.
	 */
	private int id;
	private String username;
	private String realName;
	private String userCode;
	/**
	 * Serialized with the rest of the object whenever it travels in an extra.
	 */
	private String password;
	private String schoolName;
	private String identityCardNumber;
	private String orgUserNumber;
	/**
	 * Kept as the text received, not parsed as a date.
	 */
	private String birthday;
	private String studySection;
	private String remark;
	/**
	 * type and state are ints that read 0 when the answer leaves them out.
	 */
	private int type;
	private int state;
	private String qq;
	private String email;
	private String telphone;
	private String createTime;
	private String updateTime;
	private String className;
	private String userSn;
	private String userId;
	private String devSN;
	private String schoolId;
	private String classId;
	private String supportId;
	/**
	 * Fixed at 1, so data serialized before a field was added or removed still reads back. New
	 * fields get their defaults and removed ones are skipped, as long as this number is not
	 * changed.
	 */
	private static final long serialVersionUID = 1L;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getIdentityCardNumber() {
		return identityCardNumber;
	}

	public void setIdentityCardNumber(String identityCardNumber) {
		this.identityCardNumber = identityCardNumber;
	}

	public String getOrgUserNumber() {
		return orgUserNumber;
	}

	public void setOrgUserNumber(String orgUserNumber) {
		this.orgUserNumber = orgUserNumber;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getStudySection() {
		return studySection;
	}

	public void setStudySection(String studySection) {
		this.studySection = studySection;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUserSn() {
		return userSn;
	}

	public void setUserSn(String userSn) {
		this.userSn = userSn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDevSN() {
		return devSN;
	}

	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getSupportId() {
		return supportId;
	}

	public void setSupportId(String supportId) {
		this.supportId = supportId;
	}
}
