/*
 * Process-wide holder of the signed-in user's profile, linked accounts, vehicle and identity
 * details, balances, document image URIs, token and a login-succeeded flag. getInstance creates it
 * lazily; setInstance swaps in another object, and setNull drops it so the next getInstance starts
 * from an empty one. Other code fills it through setters after server calls and reads it when
 * building requests, such as the mobile number signed into the charging page URL.
 */
package com.zenvafen.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable{
	/**
	 *  用户实体信息 单例
	 */
	private static final long serialVersionUID = -8458643938099064075L;
	/**
	 * The shared instance; as a static field it is not part of the serialized form, so a
	 * deserialized object is not what getInstance returns unless it is passed to setInstance.
	 */
	private static UserInfoEntity mUserInfoEntity = null;

	private int id;
	private String name;
	private String nickname;
	private String password;
	private String email;
	private String wxAccount;
	private String qqAccount;
	private String wbAccount;
	private String mobile;
	private String address;
	private int userAuth;
	private int status;
	private String token;
	private String licenseImg;  // 行驶证照片

	private String headImgUri; // 用户头像

	private String idCard; // 身份证
	private String carModel; // 车型
	private String engineNumber; // 发动机号
	private String licensePlate; // 车牌号
	private String frameNumber; // 车架号
	private String drivingLicenseNo; // 驾驶证号


	/**
	 * The four balance fields are set independently; nothing here derives one from another.
	 */
	private double balance; // 余额
	private double freezeBalance; // 冻结余额
	private double giveBalance; // 赠送余额
	private double availableBalance; // 可用余额

	private String idCardZheng; // 身份证正面
	private String idCardFan; // 身份证反面
	private String drivingLicense; // 驾驶证


	//车主认证所附图片
	private String idCardFrontImgUri;//身份证正面图片uri

	private String idCardBackImgUri;//身份证反面图片uri

	private String carDrivingLicenseImgUri;//车主驾驶证图片uri

	private String drivingLicenseImgUri;//租车驾驶证图片uri


	private String authName;

	/**
	 * 判断是否登录成功
	 */
	private boolean wheTherLoginSucceed = false;

	
	private String idImageFront;
	private String idImageBack;

	/**
	 * Private, so outside this class an instance comes only from getInstance or from
	 * deserialization.
	 */
	private UserInfoEntity() {
		super();
	}
	    
	 /**
	  * Double-checked creation: the outer test skips the lock once an instance exists, and the
	  * inner one stops two threads that both saw null from creating two objects.
	  */
	 public static  UserInfoEntity getInstance() {         
         if (mUserInfoEntity == null) {    
        	 synchronized (UserInfoEntity.class) {    
        		 if (mUserInfoEntity == null) {
        			 mUserInfoEntity = new UserInfoEntity();
        		 }
			}
         }    
         return mUserInfoEntity;    
     }     
	 /**
	  * Static synchronized, so it takes the same class lock as the creation block in getInstance;
	  * passing null has the same effect as setNull.
	  */
	 public static synchronized void setInstance(UserInfoEntity entity ) {
		 mUserInfoEntity=entity;
	 }
	 
	 /**
	  * Clears only the static reference; callers already holding the old object keep its data, and
	  * the next getInstance builds a new one with every field at its default, such as a false
	  * login flag and a null token.
	  */
	 public void setNull(){
		 if (mUserInfoEntity != null) {
			 mUserInfoEntity = null;
		}
	 }

	public double getFreezeBalance() {
		return freezeBalance;
	}

	public void setFreezeBalance(double freezeBalance) {
		this.freezeBalance = freezeBalance;
	}

	public double getGiveBalance() {
		return giveBalance;
	}

	public void setGiveBalance(double giveBalance) {
		this.giveBalance = giveBalance;
	}

	public String getIdCardZheng() {
		return idCardZheng;
	}

	public void setIdCardZheng(String idCardZheng) {
		this.idCardZheng = idCardZheng;
	}

	public String getIdCardFan() {
		return idCardFan;
	}

	public void setIdCardFan(String idCardFan) {
		this.idCardFan = idCardFan;
	}

	public String getDrivingLicense() {
		return drivingLicense;
	}

	public void setDrivingLicense(String drivingLicense) {
		this.drivingLicense = drivingLicense;
	}

	public double getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(double availableBalance) {
		this.availableBalance = availableBalance;
	}
	public String getCarDrivingLicenseImgUri() {
		return carDrivingLicenseImgUri;
	}
	public void setCarDrivingLicenseImgUri(String carDrivingLicenseImgUri) {
		this.carDrivingLicenseImgUri = carDrivingLicenseImgUri;
	}
	/**
	 * Reads idCardBackImgUri, the same field setIdCardBackImg writes, despite the shorter name.
	 */
	public String getIdCardBackImg() {
		return idCardBackImgUri;
	}
	public void setIdCardBackImg(String idCardBackImgUri) {
		this.idCardBackImgUri = idCardBackImgUri;
	}
	public String getIdImageFront() {
		return idImageFront;
	}
	public void setIdImageFront(String idImageFront) {
		this.idImageFront = idImageFront;
	}
	public String getIdImageBack() {
		return idImageBack;
	}
	public void setIdImageBack(String idImageBack) {
		this.idImageBack = idImageBack;
	}
	public String getLicenseImg() {
		return licenseImg;
	}
	public void setLicenseImg(String licenseImg) {
		this.licenseImg = licenseImg;
	}
	public String getDrivingLicenseNo() {
		return drivingLicenseNo;
	}
	public void setDrivingLicenseNo(String drivingLicenseNo) {
		this.drivingLicenseNo = drivingLicenseNo;
	}
	public String getIdCardFrontImgUri() {
		return idCardFrontImgUri;
	}
	public void setIdCardFrontImgUri(String idCardFrontImgUri) {
		this.idCardFrontImgUri = idCardFrontImgUri;
	}

	public String getDrivingLicenseImgUri() {
		return drivingLicenseImgUri;
	}

	public void setDrivingLicenseImgUri(String drivingLicenseImgUri) {
		this.drivingLicenseImgUri = drivingLicenseImgUri;
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	/**
	 * Set true by the application after the user detail loads; while false, the application
	 * requests the detail again on each successful time check.
	 */
	public boolean isWheTherLoginSucceed() {
		return wheTherLoginSucceed;
	}

	public void setWheTherLoginSucceed(boolean wheTherLoginSucceed) {
		this.wheTherLoginSucceed = wheTherLoginSucceed;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setWxAccount(String wxAccount) {
		this.wxAccount = wxAccount;
	}

	public String getWxAccount() {
		return wxAccount;
	}

	public void setQqAccount(String qqAccount) {
		this.qqAccount = qqAccount;
	}

	public String getQqAccount() {
		return qqAccount;
	}

	public void setWbAccount(String wbAccount) {
		this.wbAccount = wbAccount;
	}

	public String getWbAccount() {
		return wbAccount;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * This value is signed and sent as the tsign parameter of the charging page URL.
	 */
	public String getMobile() {
		return mobile;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * After a login, the car rental page treats 0 here as the cue to open owner authentication.
	 */
	public void setUserAuth(int userAuth) {
		this.userAuth = userAuth;
	}

	public int getUserAuth() {
		return userAuth;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Set to an empty string by the application when the user detail request fails.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}

	public String getEngineNumber() {
		return engineNumber;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setFrameNumber(String frameNumber) {
		this.frameNumber = frameNumber;
	}

	public String getFrameNumber() {
		return frameNumber;
	}

	public void setHeadImgUri(String headImgUri) {
		this.headImgUri = headImgUri;
	}

	public String getHeadImgUri() {
		return headImgUri;
	}

}
