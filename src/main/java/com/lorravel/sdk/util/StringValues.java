package com.lorravel.sdk.util;

/**
 * 提供要显示的文本资源
 *
 */
public class StringValues {

	// 内部id（用作对应各种显示文本）
	// New error codes begin with code 9000
	// 当前界面文本以语言顺序：简体中文、繁体中文、韩文、英文、（第六项为空）、越南文、泰文

	/**<p>网络连接错误*/
	public static final String[] NETERROR = {"9001", "请先连接网络", "網路錯誤，請檢查您的網路", "서버오류, 인터넷 연결 실패했습니다!", "", "", "", ""};

	/**<p>请求解析错误*/
	public static final String[] RESPONSEJSONERROR = {"9002", "通信错误，请稍后再试", "通訊錯誤，請稍後再試", "", "", "", "", ""};
	
	/**<p>本地请求Json错误*/
	public static final String[] LOCALJSONERROR = {"9003", "请求数据错误", "請求數據錯誤", "", "", "", "", ""};

	/**<p>账号*/
	public static final String[] ACCOUNTNUMBER = {"9006", "账号", "帳號", "", "", "", "", ""};
	
	/**<p>切换账号*/
	public static final String[] CHANGEACCOUNTNUMBER = {"9007", "切换账号", "切換帳號", "", "", "", "", ""}; 
	
	/**<p>自动关闭*/
	public static final String[] AUTOCLOSE = {"9008", "自动关闭", "自動關閉", "", "", "", "", ""} ; 
	
	/**<p>点中了切换帐号按钮*/
	public static final String[] CLICKAUTOCLOSEBUTTON = {"9009", "点中了切换帐号按钮", "點中了切換帳號按鈕", "", "", "", "", ""} ; 
	
	
	/***<p>快速登录 UI id为 1001个位***/
	public static final String[] UIguestlogin = {"1001", "快速登录", "快速登入", "간편 로그인", "Quick Login", "", "Chơi ngay", "ทางลัดเข้าสู่ระบบ"};

	/**<p>登录 UI id为 1002个位***/
	public static final String[] UIlogin = {"1002", "登录", "登入", "로그인", "Login", "", "Đăng nhập", "เข้าสู่ระบบ(log in)"};

	/**<p>注册 UI id为 1003个位***/
	public static final String[] UIregist = {"1003", "注册", "註冊", "회원 가입", "Register", "", "Đăng kí", "ลงทะเบียน (registration)"};


	/**<p>其他帐号登录 UI id为 1004个位***/
	public static final String[] UIaccountlogin = {"1004", "其他账号登录", "其他帳戶登入", "계정 변경", "Login with other accounts", "", "Tải khoản khác", "เข้าสู่ระบบโดยใช้บัญชีอื่น"};

	/**<p>请输入您的有效电子邮件 UI id为 1005个位***/
	public static final String[] UIemailinput = {"1005", "请输入您的有效电子邮件", "請輸入您的有效電子郵件", "이메일을 입력하세요", "Enter your email", "", "Nhập tài khoản Email", "กรุณาใส่อีเมล (email)"};

	/**<p>请输入您的密码 UI id为 1006个位***/
	public static final String[] UIpasswordinput = {"1006", "请输入您的密码", "請輸入您的密碼", "비밀번호를 입력하세요.", "Enter your password", "", "Mật khẩu", "กรุณาใส่รหัสผ่าน (password)"};

	/**<p>请再次输入您的密码 UI id为 1007个位***/
	public static final String[] UIpasswordreinput = {"1007", "请再次输入您的密码", "請再次輸入您的密碼", "비밀번호를 다시 입력하세요.", "Enter your password again", "", "Xác nhận mật khẩu", "กรุณาใส่รหัสผ่านอีกครั้ง"};

	/**<p>账号相关问题 UI id为 1008个位***/
	public static final String[] UIquestioninput = {"1008", "账号相关问题请访问", "帳號相關問題請訪問", "계정에 관련된 문의는 고객 센터에 문의해 주세요.", "Please visit here for account related questions", "", "Các vấn đề liên quan tài khoản, vui lòng liên hệ", "สอบถามกรณีมีปัญหาเกี่ยวกับบัญชีผู้ใช้"};

	/**<p>用户中心 UI id为 1009个位***/
	public static final String[] UIusercenter = {"1009", " 用户中心", " 用戶中心", "고객 센터", "User Center", "", "Trung tâm CSKH", "ศูนย์ลูกค้าสัมพันธ์"};

	/**<p>我已阅读并同意 UI id为 1010个位***/
	public static final String[] UIcheckconfirm = {"1010", "我已阅读并同意", "我已閱讀並同意", "동의합니다.", "I have read and agree", "", "Tôi đã đọc và đồng ý", "ฉันอ่านรายละเอียดและยอมรับแล้ว"};

	/**<p>服务条款及隐私协议 UI id为 1011个位***/
	public static final String[] UIprivacy = {"1011", "服务条款及隐私协议", "服務條款及隱私協議", "서비스 이용약관 및 개인정보 취급방침", "Privacy policy and service agreement", "", "Điều khoản phục vụ và cam kết riêng tư", "ข้อสัญญาบริการและบันทึกเกี่ยวกับข้อมูลส่วนบุคคล"};

	/**<p>线上服务条款及隐私协议 UI id为 1012个位***/
	public static final String[] UIprivacytitle = {"1012", "线上服务条款及隐私协议", "線上遊戲服務協議及隱私協議", "온라인 서비스 이용약관 및 개인정보 취급방침", "Online privacy policy and service agreement", "", "Hỗ trợ online và chính sách bảo mật", "ข้อสัญญาบริการและบันทึกเกี่ยวกับข้อมูลส่วนบุคคลแบบออนไลน์ (online)"};

	/**<p>初始化信息中 UI id为 1013个位***/
	public static final String[] UIinitial = {"1013", "初始化信息中", "初始化信息中", "데이터 초기화 중입니다.", "Initializing", "", "Đang tạo dữ liệu", "ข้อมูลในการเตรียมใช้งาน"};

	/**<p>正在登录 UI id为 1014个位***/
	public static final String[] UIlogining = {"1014", "正在登录", "正在登入", "접속 중입니다.", "Log in...", "", "Đang đăng nhập", "กำลังเข้าสู่ระบบ"};
	
	/**<p>删除帐号弹框提示 UI id为 1015个位***/
	public static final String[] UIdeleateaccount = {"1015", "是否从列表中删除", "是否從列表中刪除", "삭제하시겠습니까?", "Whether delete the account in the list", "", "Xoá khỏi danh sách?", "ต้องการลบออกจากรายการใช่หรือไม่"};
	
	/**<p>是 UI id为 1016个位***/
	public static final String[] UIconfirm = {"1016", "是", "是", "예", "Yes", "", "Có", "ใช่"};
	
	/**<p>否 UI id为 1017个位***/
	public static final String[] UIingnore = {"1017", "否", "否", "아니오", "No", "", "Không", "ไม่ใช่"};
	
	/**<p>绑定 UI id为 1018个位***/
	public static final String[] UIbinding = {"1018", "绑定", "綁定", "연동", "Connet", "", "Khoá", "มีผลผูกพัน"};

	/**<p>绑定（免费成为正式用户） UI id为 1019个位***/
	public static final String[] UIbiningconfirm = {"1019", "绑定（免费成为正式用户）", "綁定（免費成為正式用戶）", "연동 (무료 회원 가입)", "Connect(be formel uses for free)", "", "Khoá (Trở thành người chơi chính thức miễn phí)", "มีผลผูกพัน (ฟรีและเป็นผู้ใช้อย่างเป็นทางการ)"};	
	
	/**<p>加载中... UI id为 1020个位***/
	public static final String[] UIloadingtip = {"1020", "加载中...", "加載中...", "로딩 중…", "Loading…", "", "Đang tải…", "กำลังโหลดข้อมูล"};
	
	/**<p>电子邮件格式不正确 UI id为 1021个位***/
	public static final String[] UIemailError = {"1021", "电子邮件格式不正确", "電子郵件格式不正確", "양식에 맞지 않는 이메일 주소입니다.", "Invalid email", "", "Email không phù hợp", "รูปแแบอีเมลไม่ถูกต้อง"};
	
	/**<p>请输入六位以上密码 UI id为 1022个位***/
	public static final String[] UIpasswordless = {"1022", "请输入六位以上密码", "請輸入六位以上的密碼", "6자 이상의 비밀번호를 입력해 주세요.", "Please enter password more than 6 numbers", "", "Nhập 6 kí tự trở lên", "กรุณาใส่รหัสอย่างน้อย 6 หลัก"};
	
	/**<p>请输入二十位以下密码 UI id为 1023个位***/
	public static final String[] UIpasswordmore = {"1023", "请输入二十位以下密码", "請輸入二十位以下的密碼", "20자 이내의 비밀번호를 입력해 주세요", "Please enter password less than 20 numbers", "", "Nhập 20 kí tự trở xuống", "กรุณาใส่รหัสไม่เกิน 20 หลัก"};
	
	/**<p>两次密码输入不一致 UI id为 1024个位***/
	public static final String[] UIpasswordnotequal = {"1024", "两次密码输入不一致", "兩次密碼輸入不一致", "비밀번호가 일치하지 않습니다.", "Passwords do not match", "", "Mật mã không trùng khớp", "ใส่รหัสไม่ตรงกัน"};
	
	/**<p>请登录您的邮箱完成账号验证 UI id为 1025个位***/
	public static final String[] UIToCheckEmail = {"1025", "请登录您的邮箱完成账号验证", "請登入您的電子信箱完成賬號驗證", "메일을 접속하여 계정을 인증하세요", "Please log in your email and complete the account confirmation", "", "Vui lòng đăng nhập vào email để hoàn thành chứng thực tài khoản", ""};
	
	/**<p>绑定密保邮箱请访问 UI id为 1026个位***/
	public static final String[] UIToBoundEmail = {"1026", "绑定密保邮箱请访问", "綁定密保信箱請訪問", "메일와 연동하려면 여기를 방문하세요", "Connect with your security email and visit", "", "Hộp thư bảo mật thiết lập liên kết, vui lòng truy cập.", ""};
	
	/**<p>该帐号已绑定密保邮箱 UI id为 1027个位***/
	public static final String[] UIHadBoundEmail = {"1027", "该帐号已绑定密保邮箱", "該帳號已綁定密保信箱", "해당 계정은 이미 메일주소와 연동했습니다.", "This account has been connected with security email", "", "Tài khoản này đã được liên kết thiết lập hộp thư bảo mật.", ""};
	
	/**<p>为了账号安全请绑定正式账号 UI id为 1028个位***/
	public static final String[] UIPromptToBoundAccount = {"1028", "为了账号安全请绑定正式账号", "為了賬號安全請綁定正式賬號", "계정보안을 위하여 정식회원으로 전환해 주세요", "Please connect formal account to make sure of the account safety", "", "Vui lo\u0300ng thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n chi\u0301nh th\u01b0\u0301c \u0111\u00ea\u0309 ba\u0309o v\u00ea\u0323 ta\u0300i khoa\u0309n", ""};
}
