/*
 * Web addresses used by the app's HTTP layer, kept as string constants. Five are complete https
 * URLs: the version-check JSON file, the API base SERVER_IP, two image folders, and ONLINE_PAY,
 * which ends in a query parameter waiting for its value. The rest are endpoint paths with no
 * scheme or host. Most carry a service prefix (lockService, shopService, scaleService,
 * goodsService, orderService, tool), while others, such as login and registration, have none.
 * SERVER_IP ends in a slash and no path starts with one, so simple concatenation gives exactly one
 * separator.
 */
package scale.bt.android.com.fingerprint_lock.okHttp;

/**
 * All members are public static final, so callers read them without an instance, and changing an
 * endpoint means editing one value here. The two image bases end in a slash, so a file name can be
 * appended directly. Field names do not always match their paths: otaUpdate maps to
 * getDeviceAddress, deletePrint to lockService/deteteFingerPrint, and getScaleSecretKey sits under
 * shopService. When tracing a request, search by the string value as well as the field name.
 */
public class SocOkHttpConstant {

    //获取app最新版本
    public static final String CHECK_APP_VERSION_URL = "https://cloud.example/images/Electronic_Commodity.json";
    //服务器地址
    public static final String SERVER_IP = "https://cloud.example/lock-unit/api/v2/";
    //图片路径
    public static final String IMAGE_PATH = "https://cloud.example/lockUnitImages/";
    //图片路径
    public static final String WELCOME_IMAGE_PATH = "https://cloud.example/systemImages/";
    //ota升级
    public static final String otaUpdate = "getDeviceAddress";
    //邮箱注册
    public static final String registerEmailUser = "registerEmailUser";
    //获取轮播图
    public static final String getlistCarouselImage = "listCarousel";
    //手机注册
    public static final String register = "registerUser";
    //登录
    public static final String login = "loginUser";
    //刷新口令
    public static final String doRefreshToken = "lockService/refreshToken";
    //通过手机重置密码
    public static final String doResetPassword = "resetUserLoginPassword";
    //通过邮箱重置密码
    public static final String doresetUserLoginPasswordByEmail = "resetUserLoginPasswordByEmail";
    //通过邮箱重置密码验证码
    public static final String getpreResetLoginPasswordByEmail = "preResetLoginPasswordByEmail";
    //通过邮箱注册验证码
    public static final String getendRegisterCodeByEmail = "sendRegisterCodeByEmail";
    //获取注册验证码
    public static final String getRegisterVerification = "sendRegisterCode";
    //获取重置密码验证码
    public static final String getResetPswdVerification = "preResetLoginPassword";
    //获取锁
    public static final String listLock = "lockService/listLock";
    //更新锁信息
    public static final String updateLock = "lockService/updateLock";
    //删除锁
    public static final String deleteDevice = "lockService/deleteLock";
    //根据id获取所有指纹
    public static final String getLockPrintByPage = "lockService/getLockPrintByPage";
    //根据锁ID删除所有指纹
    public static final String deteteAllFingerPrintByLockId = "lockService/deteteAllFingerPrintByLockId";
    //更新指纹
    public static final String updateFingerPrint = "lockService/updateFingerPrint";
    //受权之后上传指纹
    public static final String uploadFingerPintList = "lockService/uploadFingerPintList";
    //删除指纹
    public static final String deletePrint = "lockService/deteteFingerPrint";
    //通过分页获取开锁记录
    public static final String getUnlockRecordByPage = "lockService/getUnlockRecordByPage";
    //获取所有称信息
    public static final String getScalesDevInfo = "scaleService/listScales";
    //根据称ID获取密钥
    public static final String getScaleSecretKey = "shopService/getSecretKeyById";
    //绑定锁
    public static final String bindLock = "lockService/bindLock";
    //注册称
    public static final String registerScale = "scaleService/bindAScale";
    //注销称
    public static final String unRegisterScale = "scaleService/unbindAScale";
    //获取用户信息
    public static final String getUserInfo = "shopService/getUserInfo";
    //更新用户信息
    public static final String updateOwnerUserInfo = "shopService/updateUser";
    //使用验证码修改员工登录密码
    public static final String changeEmployeeLoginPassword = "shopService/changeEmployeePassword";
    //验证老的登录密码
    public static final String verifyOldLoginPassword = "shopService/preChangeLoginPassword";
    //修改用户登录密码
    public static final String changeLoginPassword = "shopService/resetSellerLoginPassword";
    //获取所有的员工信息
    public static final String getAllEmployeeInfo = "shopService/getAllEmployee";
    //添加员工
    public static final String addEmployee = "shopService/addEmployee";
    //根据ID获取员工信息
    public static final String getEmployeeInfo = "shopService/getEmployeeInfo";
    //更新员工信息
    public static final String updateEmployeeInfo = "shopService/updateEmployee";
    //上传反馈信息
    public static final String submitFeedback = "shopService/submitFeedback";
    //上传图片
    public static final String uploadImage = "tool/uploadImage";
    //添加商品
    public static final String addGood = "goodsService/addGoods";
    //更新商品信息
    public static final String updateGood = "goodsService/updateGoods";
    //根据页码获取所有商品信息
    public static final String getAllGoodInfoOnPage = "goodsService/getGoodsByPage";
    //删除商品
    public static final String deleteGood = "goodsService/deleteGoods";
    //批量向服务器上传订单
    public static final String uploadOrders = "orderService/uploadOrders";
    //提交在线支付订单
    public static final String submitOnlinePayOrder = "orderService/addOrder";
    //获取支付订单状态
    public static final String getOnlinePayStatus = "orderService/checkOrderPayStatus";
    //在线支付
    public static final String ONLINE_PAY = "https://cloud.example/api/v2/pay?json=";
    //上传人工对账提交的结果
    public static final String uploadManualChecks = "orderService/uploadManualAccount";
    //分页获取所有开锁记录
    public static final String getAllUnlockRecordByPage = "lockService/getAllUnlockRecordByPage";
    //批量将开锁记录上传服务器
    public static final String uploadUnlockRecordList = "lockService/uploadUnlockRecordList";

}
