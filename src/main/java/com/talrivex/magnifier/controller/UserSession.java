/*
 * Keeps the logged-in user's profile, tokens and several account-check results in one process-wide
 * object, and mirrors the profile and token part to the saved LoginModel. getInstance creates it
 * lazily, and the constructor loads whatever LoginModel.getUser returns; updateUser loads a new
 * model and saves it, while releaseInstance writes in-memory fields back through pushUserToModel
 * before dropping the instance, so the next getInstance reloads from storage. The head picture is
 * downloaded from headPicturePath, cached as userheadpic.jpg in AppConfig.CACHE_DIR, read back by
 * loadLocalHeadPicture and deleted by clearSession. canBuyProduct and hasCainiuAccount answer
 * their questions from accountList.
 */
package com.talrivex.magnifier.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talrivex.magnifier.config.AppConfig;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.model.newmodel.finance.TransferAccounts;
import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.dto.DCheckBankCard;
import com.miberio.magnifier.dto.DCheckTele;
import com.miberio.magnifier.dto.DCheckUserName;
import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.utils.ListUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户账号操作
 */
public class UserSession {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    /**
     * 静态实例
     */
    private static UserSession instance;
    private String userName = "";
    private String nickName = "";   //昵称
    private String nickUpdateDate = "";   //昵称更新时间
    private String userClass = "";   //用户等级
    private String sex = "";   //性别
    private String userSecret = "";
    private String token = "";
    /**
     * Filled from and written back to the token info of LoginModel; stays true until a model is
     * loaded.
     */
    private boolean isDeline = true;

    private String tele = "";

    private String lastSessionKey;

    private String lastRefreshKey;

    private String realName;
    private String bankNum;
    private String bankName;

    /**
     * Reset to tele each time a model is loaded, so it holds the loaded phone number until
     * setTeleBackup replaces it.
     */
    private String tele_backup = null;
    private String personSign = null; //个性签名
    private String headPicturePath; //头像路径
    private String photoCachePath;
    private String tempValue = null;
    private String pendingKey = null;
    private String backupToken;
    private int nickStatus = 0;

    private DFinancy.DataBean financeData;

    private CheckTelephone telephoneCheck;
    private DCheckTele telephoneCheckData;

    private CheckUsername usernameCheck;
    private DCheckUserName usernameCheckData;

    private CheckBankCard bankCardCheck;
    private DCheckBankCard bankCardCheckData;

    private AuthIdentityInfo identityInfo;

    private TransferAccounts transferAccounts;

    /**
     * Set by setAccountList or copyAccountList; null at start and after clearSession, and checked
     * through ListUtil before canBuyProduct or hasCainiuAccount iterate it.
     */
    private List<DAccountInfo.DataBean> accountList;

    /**
     * -1 at start and again after clearSession.
     */
    private int accountState = -1; //账户状态
    private String sessionId; //SessionId

    /**
     * 构造函数
     */
    private UserSession() {
        // When no user is saved, getUser gives null and every field keeps its default.
        loadFromModel(LoginModel.getUser());  //加载已保存的登录用户信息
    }

    /**
     * 从本地获取图片
     */
    public static Bitmap loadLocalHeadPicture() {
        Bitmap bitmap = null;
        try {
            String filePath = AppConfig.CACHE_DIR + "userheadpic.jpg";
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream stream = new FileInputStream(filePath);
                try {
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("uploadPhoto", "uploadPhoto: getLoacalBitmap");
            } else {
                Log.e("uploadPhoto", "uploadPhoto: 文件不存在");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("uploadPhoto", "uploadPhoto: >>>>>>>>>" + e.getMessage());
        }
        return bitmap;
    }


    /**
     * Called only from releaseInstance. Copies the profile and token fields into the stored
     * LoginModel and saves it; nothing is written when no user is stored. Bank, check and account
     * fields are not part of the model and are not persisted.
     */
    private void pushUserToModel() {
        LoginModel loginModel = LoginModel.getUser();

        if (loginModel != null) {

            loginModel.setNickStatus(this.nickStatus);
            loginModel.setNickUpdateDate(this.nickUpdateDate);

            loginModel.getUserInfo().setTele(this.tele);
            loginModel.getUserInfo().setName(this.userName);
            loginModel.getUserInfo().setNick(this.nickName);
            loginModel.getUserInfo().setUserClass(this.userClass);
            loginModel.getUserInfo().setSex(this.sex);
            loginModel.getUserInfo().setPersonSign(this.personSign);
            loginModel.getUserInfo().setHeadPicture(this.headPicturePath);


            loginModel.getTokenInfo().setUserSecret(this.userSecret);
            loginModel.getTokenInfo().setToken(this.token);
            loginModel.getTokenInfo().setIsDeline(isDeline);

            LoginModel.saveUser(loginModel);
        }
    }

    /**
     * 删除本地图片
     */
    private void deleteLocalHeadPicture() {
        // The result of delete is ignored, so a missing file is simply a no-op.
        File file = new File(AppConfig.CACHE_DIR + "userheadpic.jpg");
        file.delete();
        Log.e("uploadPhoto", "uploadPhoto: deletepicture");
    }

    /**
     * Downloads the picture on the calling thread. If the response is not 200 or decoding yields
     * null, it returns early and any earlier cached file stays. mkdir creates only the last
     * directory level. The JPEG at quality 80 overwrites userheadpic.jpg, and any exception is
     * printed and swallowed.
     */
    private void saveHeadPicture() {
        try {
            InputStream in = openHeadPictureStream(this.headPicturePath);
            Bitmap photo;
            try {
                photo = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) in.close();
            }
            if (photo == null) return;
            File file = new File(AppConfig.CACHE_DIR);
            Log.e("uploadPhoto", "uploadPhoto: " + file + "正在保存图片到本地");
            if (!file.exists()) {//如果文件夹不存在
                file.mkdir();//创建文件夹
            }
            File file1 = new File(file, "userheadpic.jpg");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file1));
            try {
                photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires getUserInfo and getTokenInfo to be non-null on a non-null model. Only profile and
     * token fields are loaded; account, bank and check data keep their current values.
     */
    private void loadFromModel(LoginModel loginModel) {

        if (loginModel != null) {
            this.nickStatus = loginModel.getNickStatus();
            this.nickUpdateDate = loginModel.getNickUpdateDate();

            this.tele = loginModel.getUserInfo().getTele();
            this.tele_backup = this.tele;
            this.userName = loginModel.getUserInfo().getName();
            this.nickName = loginModel.getUserInfo().getNick();
            this.userClass = loginModel.getUserInfo().getUserClass();
            this.sex = loginModel.getUserInfo().getSex();
            this.personSign = loginModel.getUserInfo().getPersonSign();

            this.headPicturePath = loginModel.getUserInfo().getHeadPicture(); //头像路径

            this.userSecret = loginModel.getTokenInfo().getUserSecret();
            this.token = loginModel.getTokenInfo().getToken();

            this.isDeline = loginModel.getTokenInfo().getIsDeline();
        }
    }

    /**
     * The first call builds the instance, which reads the saved user from storage.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public int getAccountState() {
        return accountState;
    }

    /**
     * Pushing first lets edits made through the setters reach storage before the instance is
     * dropped; the next getInstance then rebuilds from the saved model.
     */
    public void releaseInstance() {
        this.pushUserToModel();

        instance = null;
    }

    /**
     * 清除登录状态
     */
    public void clearSession() {
        // Removing the stored user makes isLoggedIn false. Account-related caches are reset and
        // the cached picture deleted, while profile and token fields keep their values on this
        // instance.
        LoginModel.clearUser();

        this.bankCardCheck = null;
        this.bankCardCheckData = null;
        this.telephoneCheck = null;
        this.telephoneCheckData = null;
        this.usernameCheckData = null;
        this.bankNum = null;
        this.bankName = null;
        this.realName = null;
        this.financeData = null;
        this.usernameCheck = null;
        this.identityInfo = null;
        this.transferAccounts = null;
        this.accountState = -1;
        this.accountList = null;
        deleteLocalHeadPicture();
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserClass() {
        return userClass;
    }

    public String getSex() {
        return sex;
    }

    public String getUserSecret() {
        return userSecret;
    }

    public String getToken() {
        return token;
    }

    public boolean isDeline() {
        return isDeline;
    }

    public String getLastSessionKey() {
        return lastSessionKey;
    }

    public String getLastRefreshKey() {
        return lastRefreshKey;
    }

    /**
     * Returns the value it was given.
     */
    public int setNickStatus(int nickStatus) {
        this.nickStatus = nickStatus;
        return nickStatus;
    }

    public List<DAccountInfo.DataBean> getAccountList() {
        return accountList;
    }

    /**
     * The model is loaded into memory first and then saved, so getters reflect it before
     * persistence finishes.
     */
    public void updateUser(LoginModel thisLoginModel) {
        loadFromModel(thisLoginModel);
        LoginModel.saveUser(thisLoginModel);
    }

    public void setIdentityInfo(AuthIdentityInfo identityInfo) {
        this.identityInfo = identityInfo;
    }

    /**
     * Copies the card's number and name into bankNum and bankName so those getters match the
     * check.
     */
    public void setBankCardCheck(CheckBankCard bankCardCheck) {
        this.bankCardCheck = bankCardCheck;
        setBankNum(bankCardCheck.getBankNum());
        setBankName(bankCardCheck.getBankName());
    }

    public void setTelephoneCheck(CheckTelephone telephoneCheck) {
        this.telephoneCheck = telephoneCheck;
    }

    public void setUsernameCheck(CheckUsername usernameCheck) {
        this.usernameCheck = usernameCheck;
    }

    public void setTransferAccounts(TransferAccounts transferAccounts) {
        this.transferAccounts = transferAccounts;
    }

    /**
     * Builds a CheckBankCard from the response data so getBankCardCheck, getBankNum and
     * getBankName all agree; getData must be non-null.
     */
    public void setBankCardCheckData(DCheckBankCard bankCardCheckData) {
        this.bankCardCheckData = bankCardCheckData;

        CheckBankCard item = new CheckBankCard();
        item.setBankName(bankCardCheckData.getData().getBankName());
        item.setBankNum(bankCardCheckData.getData().getBankNum());

        this.bankCardCheck = item;

        setBankNum(bankCardCheckData.getData().getBankNum());
        setBankName(bankCardCheckData.getData().getBankName());
    }

    public void setTelephoneCheckData(DCheckTele telephoneCheckData) {
        this.telephoneCheckData = telephoneCheckData;
    }

    public void setUsernameCheckData(DCheckUserName usernameCheckData) {
        this.usernameCheckData = usernameCheckData;
    }

    public void setFinanceData(DFinancy.DataBean financeData) {
        this.financeData = financeData;
    }

    /**
     * A non-null path triggers the download and cache; null removes the cached file.
     */
    public void setHeadPicturePath(String headPicturePath) {
        this.headPicturePath = headPicturePath;
        if (headPicturePath != null) saveHeadPicture();
        else {
            deleteLocalHeadPicture();
        }
    }

    public void setAccountList(List<DAccountInfo.DataBean> accountList) {
        this.accountList = accountList;
    }

    public void setDeline(boolean deline) {
        isDeline = deline;
    }

    /**
     * accountCode is split on ";". When lobbyType is not 1, only "score" entries count, and the
     * result is the status of the first account coded "score": "score;abc" with {score, status 1}
     * gives true. When lobbyType is 1, "score" entries are skipped and any other code matching an
     * account with status 1 gives true: "score;abc" with {abc, status 0} gives false.
     */
    public boolean canBuyProduct(Product thisProduct) {
        Log.e("buyPosition", "buyPosition: " + this.accountList);
        String buyPosition = thisProduct.getAccountCode();
        String[] buyArray = buyPosition.split(";");
        if (!ListUtil.isEmpty(this.accountList) && buyArray.length > 0) {
            if (thisProduct.getLobbyType() != 1) {
                for (int i = 0; i < buyArray.length; i++) {
                    if (!buyArray[i].equalsIgnoreCase("score")) continue;
                    for (int j = 0; j < accountList.size(); j++) {
                        DAccountInfo.DataBean thisAccountInfo = accountList.get(j);
                        if (!thisAccountInfo.getCode().equalsIgnoreCase("score")) continue;
                        // Returns as soon as the first "score" account is found; later accounts
                        // with the same code are not examined.
                        return thisAccountInfo.getStatus() == 1;

                    }
                }
            } else {
                for (int i = 0; i < buyArray.length; i++) {
                    String thisCode = buyArray[i];
                    if (thisCode.equalsIgnoreCase("score")) continue;
                    for (int j = 0; j < accountList.size(); j++) {
                        DAccountInfo.DataBean thisAccountInfo = accountList.get(j);
                        if (thisAccountInfo.getCode().equalsIgnoreCase(thisCode)
                                && thisAccountInfo.getStatus() == 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public void setBackupToken(String backupToken) {
        this.backupToken = backupToken;
    }

    /**
     * Unlike setAccountList, this stores a new list, so later changes to the caller's list do not
     * affect it; accounts must be non-null.
     */
    public void copyAccountList(List<DAccountInfo.DataBean> accounts) {
        this.accountList = new ArrayList<>();
        this.accountList.addAll(accounts);
    }

    /**
     * 判断是否有彩牛账户
     *
     * @return boolean
     */
    public boolean hasCainiuAccount() {
        if (ListUtil.isNotEmpty(accountList)) {
            for (int i = 0; i < accountList.size(); i++) {
                DAccountInfo.DataBean thisAccountInfo = accountList.get(i);
                if (thisAccountInfo.getCode().equalsIgnoreCase("cainiu")) {
                    return thisAccountInfo.getStatus() == 1;
                }
            }
        }
        return false;
    }

    public String getHeadPicturePath() {
        return headPicturePath;
    }

    public void setPhotoCachePath(String photoCachePath) {
        this.photoCachePath = photoCachePath;
    }

    public String getBackupToken() {
        return backupToken;
    }

    public void setNickUpdateDate(String nickUpdateDate) {
        this.nickUpdateDate = nickUpdateDate;
    }

    public String getPhotoCachePath() {
        return photoCachePath;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNickUpdateDate() {
        return nickUpdateDate;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getNickStatus() {
        return nickStatus;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setTeleBackup(String teleBackup) {
        this.tele_backup = teleBackup;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setTele(String tele) {
        this.tele = tele;
    }

    public String getRealName() {
        return realName;
    }

    public void setPersonSign(String personSign) {
        this.personSign = personSign;
    }

    public String getTeleBackup() {
        return tele_backup;
    }

    public void setPendingKey(String pendingKey) {
        this.pendingKey = pendingKey;
    }

    public String getTele() {
        return tele;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPersonSign() {
        return personSign;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPendingKey() {
        return pendingKey;
    }

    public void setUserClass(String userClass) {
        this.userClass = userClass;
    }

    /**
     * Depends only on the stored LoginModel, not on the token held in this object.
     */
    public boolean isLoggedIn() {
        return (LoginModel.getUser() != null);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public DFinancy.DataBean getFinanceData() {
        return financeData;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CheckTelephone getTelephoneCheck() {
        return telephoneCheck;
    }

    public void setLastSessionKey(String lastSessionKey) {
        this.lastSessionKey = lastSessionKey;
    }

    public DCheckTele getTelephoneCheckData() {
        return telephoneCheckData;
    }

    public void setLastRefreshKey(String lastRefreshKey) {
        this.lastRefreshKey = lastRefreshKey;
    }

    public CheckUsername getUsernameCheck() {
        return usernameCheck;
    }

    //通过url获得图片的InputStream
    public InputStream openHeadPictureStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream is = null;
        if (conn.getResponseCode() == 200) {
            is = conn.getInputStream();
        }
        return is;
    }

    public DCheckUserName getUsernameCheckData() {
        return usernameCheckData;
    }

    public CheckBankCard getBankCardCheck() {
        return bankCardCheck;
    }

    public DCheckBankCard getBankCardCheckData() {
        return bankCardCheckData;
    }

    public AuthIdentityInfo getIdentityInfo() {
        return identityInfo;
    }

    public TransferAccounts getTransferAccounts() {
        return transferAccounts;
    }
}
