-- Stands in for the store's SQL Server database ydpmsdb_dj_book: the tables, views, functions and the procedure the app's SQL
-- and the dbinfo templates use, with only the rows the system itself needs. Run by H2 (MODE=MSSQLServer) in SqlServerStandIn.
-- Text is VARCHAR, counts INT, money and rates NUMERIC, dates DATETIME: the types MyUtils.resultSetToJson keeps.

create alias pwdencrypt for "standin.sqlserver.Funcs.pwdencrypt";
create alias pwdcompare for "standin.sqlserver.Funcs.pwdcompare";
create schema dbo;
create alias dbo."FUN_取得拼音码" for "standin.sqlserver.Funcs.pinyin";
create alias dbo."fun_取得供货商当前退货率" for "standin.sqlserver.Funcs.providerReturnRate";
create alias dbo."FUN_取得客户当前退货率" for "standin.sqlserver.Funcs.clientReturnRate";
create alias "Procedure_客户对帐单_分期帐" for "standin.sqlserver.Funcs.customerBill";

-- system
create table ydpms_company(companyid varchar(10) primary key, companyname varchar(50), shortname varchar(50),
  address varchar(100), phone1 varchar(30), islocal varchar(2));
create table mistable_user_table(userid varchar(20) primary key, username varchar(50), userpassword varchar(100));
create table mistable_mtoc_mtable(formname varchar(50), ext_name varchar(50), ext_value1 varchar(500));
create table ydpms_cardpaysettings(jypayclientid varchar(50), jysecuritykey varchar(100));
create table ydpms_paybill(billno varchar(30), billtype varchar(10), paycode varchar(100), paychannel varchar(20),
  paytime datetime, amount numeric(18,2), fendian varchar(10));
-- sync log written by the remote_send_sql template, one row per statement a save sends
create table ydpms_datacombine(id int identity primary key, frmid int, companyid varchar(10), sqltext varchar(100000),
  inputtime datetime default current_timestamp);

-- books and stock
create table 书目资料(自编号 varchar(40) primary key, 条码 varchar(30), 书籍名称 varchar(200), 拼音码 varchar(100),
  销点编号 varchar(10), 是否在销 varchar(4), 供货单位 varchar(100), 定价 numeric(18,2), 作者 varchar(100), 类别 varchar(50),
  出版社名称 varchar(100), 套名 varchar(100), 包册 varchar(20), 开本 varchar(10), 是否特价 varchar(4),
  进货价 numeric(18,2), 采购折扣 numeric(18,4), 批销价 numeric(18,2), 批销折扣 numeric(18,4),
  零售价 numeric(18,2), 零售折扣 numeric(18,4), inputtime datetime default current_timestamp);
create table 仓位书目资料(仓位编号 varchar(10), 自编号 varchar(40), 是否在销 varchar(4), 是否特价 varchar(4),
  库存量 int default 0, 库位 varchar(30), primary key(仓位编号, 自编号));
create table 销点库存(自编号 varchar(40));
create table 书籍类别(编号 varchar(50), 类别名称 varchar(50));
create table 批量盘点主(单号 varchar(30) primary key, 销点编号 varchar(10), 日期 datetime, 操作员 varchar(50),
  是否完成 varchar(4) default '否');
create table 批量盘点细(单号 varchar(30), 自编号 varchar(40), 库存量 int, 盘点库存 int, primary key(单号, 自编号));

-- parties
create table 购货单位(编号 varchar(20) primary key, 单位名称 varchar(100), 拼音码 varchar(50), 业务员 varchar(50),
  省市 varchar(50), 信誉额 numeric(18,2), 负责人 varchar(50), 负责人手机 varchar(30), 电话 varchar(30), 地址 varchar(100));
create table 子客户资料(子客户编号 varchar(20) primary key, 子客户名称 varchar(100), 所属客户编号 varchar(20));
create table 供货商资料(编号 varchar(20) primary key, 单位名称 varchar(100), 拼音码 varchar(50), 负责人 varchar(50),
  电话 varchar(30), 地址 varchar(100), 标准退货率 numeric(18,4) default 0);
create table 会员资料(编号 varchar(20) primary key, 会员条码 varchar(30), 姓名 varchar(50), 性别 varchar(4), 电话 varchar(30),
  地址 varchar(100), 是否储值卡 varchar(4), 允许特价消费 varchar(4), 帐户余额 numeric(18,2), 会员折扣 numeric(18,4));
create table 业务员资料(编号 varchar(20) primary key, 姓名 varchar(50));

-- retail
create table 零售主(单号 varchar(30) primary key, 销点编号 varchar(10), 销售性质 varchar(10), 日期 datetime, 现金 numeric(18,2),
  总数量 int, 总码洋 numeric(18,2), 新增收费 numeric(18,2), 操作员 varchar(50), 非会员总实洋 numeric(18,2), 会员条码 varchar(30),
  总实洋 numeric(18,2), 会员帐户余额 numeric(18,2), 刷卡金额 numeric(18,2), 应收款 numeric(18,2), 实收 numeric(18,2),
  差额 numeric(18,2), 会员编号 varchar(20), 会员允许特价销费 varchar(4), poweruserid varchar(20), 付款方式 varchar(20),
  应缴现金 numeric(18,2), 购物券金额 numeric(18,2), 购物券总面值 numeric(18,2), 导购员 varchar(50), 购物券号 varchar(100),
  购物券张数 int);
create table 零售细(单号 varchar(30), 自编号 varchar(40), 定价 numeric(18,2), 折扣 numeric(18,4), 数量 int, 码洋 numeric(18,2),
  非会员实洋 numeric(18,2), 会员折扣 numeric(18,4), 实洋 numeric(18,2), 售价 numeric(18,2), 库存量 int, 会员编号 varchar(20),
  是否特价 varchar(4), 标准折扣 numeric(18,4), 标准实洋 numeric(18,2), 业务员 varchar(20));

-- wholesale, returns, orders, gifts
create table 批发销售主(单号 varchar(30) primary key, 销点编号 varchar(10), 日期 datetime, 购货单位编号 varchar(20),
  子客户编号 varchar(20), 操作员 varchar(50), 出货方式 varchar(20), 其他费用 numeric(18,2), 统一折扣 numeric(18,4),
  总实洋 numeric(18,2), 总码洋 numeric(18,2), 备注 varchar(200), 总数量 int, 平均折扣 numeric(18,4), 平均单价 numeric(18,2),
  应收金额 numeric(18,2), 折扣额 numeric(18,2), 统一数量 int, 实收金额 numeric(18,2), 会员条码 varchar(30),
  会员折扣 numeric(18,4), 类别 varchar(20), 欠款 numeric(18,2), 单据类别 varchar(20), 增值税销售金额 numeric(18,2),
  税额 numeric(18,2), 税率 numeric(18,4), 提书单号 varchar(30), 发书依据 varchar(50), 审核 varchar(10), 业务员 varchar(50),
  信誉担保人 varchar(50), printtimes int, 总包数 int, 总包尾数 int, 现金 numeric(18,2), 找赎 numeric(18,2),
  总已欠金额 numeric(18,2), 并网次数 int, 当前帐户余额 numeric(18,2), 客户序号 varchar(20), 包含本单的总欠款 numeric(18,2),
  poweruserid varchar(20), 付款方式 varchar(20));
create table 批发销售细(单号 varchar(30), 序号 int, 自编号 varchar(40), 定价 numeric(18,2), 折扣 numeric(18,4),
  售价 numeric(18,2), 库存 int, 数量 int, 码洋 numeric(18,2), 实洋 numeric(18,2), 仓位 varchar(10), 包册 varchar(30),
  上次购买日期 datetime, 上次购买数量 int, 上次购买折扣 numeric(18,4), 上次购买价格 numeric(18,2), 包 int, 册 int,
  明细备注 varchar(200));
create table 退货单主(单号 varchar(30) primary key, 销点编号 varchar(10), 日期 datetime,
  购货单位编号 varchar(20), 子客户编号 varchar(20), 操作员 varchar(50), 出货方式 varchar(20), 其他费用 numeric(18,2),
  统一折扣 numeric(18,4), 总实洋 numeric(18,2), 总码洋 numeric(18,2), 备注 varchar(200), 总数量 int, 平均折扣 numeric(18,4),
  平均单价 numeric(18,2), 应退金额 numeric(18,2), 折扣额 numeric(18,2), 统一数量 int, 实退金额 numeric(18,2), 审核 varchar(10),
  业务员 varchar(50), printtimes int, 退货类型 varchar(20), poweruserid varchar(20));
create table 退货单细(单号 varchar(30), 序号 int, 自编号 varchar(40), 定价 numeric(18,2), 折扣 numeric(18,4), 售价 numeric(18,2),
  库存 int, 数量 int, 码洋 numeric(18,2), 实洋 numeric(18,2), 仓位 varchar(10), 包册 varchar(30), 当前退货率 numeric(18,4));
create table 购货订单主(单号 varchar(30) primary key, 销点编号 varchar(10), 日期 datetime, 购货单位编号 varchar(20),
  操作员 varchar(50), 统一折扣 numeric(18,4), 收订总实洋 numeric(18,2), 收订总码洋 numeric(18,2), 备注 varchar(200),
  收订总数量 int, 平均折扣 numeric(18,4), 平均单价 numeric(18,2), 折扣额 numeric(18,2), 统一数量 int, 业务员 varchar(50),
  订单类型 varchar(10), poweruserid varchar(20));
create table 购货订单细(单号 varchar(30), 序号 int, 自编号 varchar(40), 定价 numeric(18,2), 折扣 numeric(18,4), 售价 numeric(18,2),
  库存 int, 数量 int, 码洋 numeric(18,2), 实洋 numeric(18,2), 包册 varchar(30));
create table 赠书单主(单号 varchar(30) primary key, 日期 datetime, 销点编号 varchar(10), 赠书单位编号 varchar(20),
  操作员 varchar(50), 备注 varchar(200));
create table 赠书单细(单号 varchar(30), 序号 int, 自编号 varchar(40), 定价 numeric(18,2), 数量 int, 码洋 numeric(18,2),
  折扣 numeric(18,4), 实洋 numeric(18,2));
-- customer payments, read by Procedure_客户对帐单_分期帐 (the app writes none)
create table 客户收款单(单号 varchar(30) primary key, 销点编号 varchar(10), 日期 datetime, 购货单位编号 varchar(20),
  收款金额 numeric(18,2), 让利金额 numeric(18,2), 操作员 varchar(50), 备注 varchar(200));

-- purchasing and transfers
create table 进货单主(单号 varchar(30) primary key, 销点编号 varchar(10), 日期 datetime, 供货商编号 varchar(20),
  操作员 varchar(50), 进货方式 varchar(20), 其他费用 numeric(18,2), 总实洋 numeric(18,2), 总码洋 numeric(18,2),
  备注 varchar(200), 总数量 int, 统一折扣 numeric(18,4), 平均折扣 numeric(18,4), 平均单价 numeric(18,2), 折扣额 numeric(18,2),
  应付金额 numeric(18,2), 统一数量 int, 实付金额 numeric(18,2), 余额 numeric(18,2), 单据类别 varchar(20),
  增值税销售金额 numeric(18,2), 税额 numeric(18,2), 税率 numeric(18,4), poweruserid varchar(20), 总欠付金额 numeric(18,2));
create table 进货单细(单号 varchar(30), 序号 int, 自编号 varchar(40), 报订单号 varchar(30), 定价 numeric(18,2),
  折扣 numeric(18,4), 进价 numeric(18,2), 库存 int, 数量 int, 码洋 numeric(18,2), 实洋 numeric(18,2), 仓位 varchar(10),
  包册 varchar(30), 库位 varchar(30));
create table 进货退货主(单号 varchar(30) primary key, 销点编号 varchar(10), 日期 datetime, 供货商编号 varchar(20),
  其他费用 numeric(18,2), 操作员 varchar(50), 备注 varchar(200), 总码洋 numeric(18,2), 总实洋 numeric(18,2), 总数量 int,
  统一折扣 numeric(18,4), 应收金额 numeric(18,2), 折扣额 numeric(18,2), 平均单价 numeric(18,2), 平均折扣 numeric(18,4),
  统一数量 int, 实退金额 numeric(18,2), 退货类别 varchar(10), poweruserid varchar(20));
create table 进货退货细(单号 varchar(30), 序号 int, 自编号 varchar(40), 定价 numeric(18,2), 折扣 numeric(18,4), 进价 numeric(18,2),
  库存 int, 数量 int, 码洋 numeric(18,2), 实洋 numeric(18,2), 仓位 varchar(10), 包册 varchar(30), 标准退货率 numeric(18,4),
  当前退货率 numeric(18,4), 退超率 numeric(18,4));
create table 调拨单主(单号 varchar(30) primary key, 销点编号 varchar(10), 日期 datetime, 收货销点 varchar(10), 总数量 int,
  总码洋 numeric(18,2), 总实洋 numeric(18,2), 操作员 varchar(50), 备注 varchar(200), 平均折扣 numeric(18,4),
  平均单价 numeric(18,2), 折扣额 numeric(18,2), 其他费用 numeric(18,2), 统一数量 int, printtimes int, changetimes int,
  poweruserid varchar(20), 总包数 int, 总包尾数 int, map自编号 varchar(40), map数量 int);
create table 调拨单细(单号 varchar(30), 序号 int, 自编号 varchar(40), 定价 numeric(18,2), 库存量 int, 数量 int, 收货店库存 int,
  码洋 numeric(18,2), 折扣 numeric(18,4), 实洋 numeric(18,2), 包册 varchar(30), 发货仓位 varchar(10), 收货仓位 varchar(10),
  包 int, 册 int);

-- views
create view V_销点 as select companyid, companyname from ydpms_company;
create view V_进货退货单付款统计 as select 单号 as 单号, coalesce(实退金额, 0) as 已收金额 from 进货退货主;
create view V_批销明细与批销退货明细 as
  select m.销点编号, m.日期, m.单号, m.购货单位编号, d.自编号, d.定价, d.数量, d.码洋, cast(d.折扣 as varchar(20)) as 打印折扣,
    d.实洋, d.包册, m.操作员, m.类别, m.子客户编号, d.序号
  from 批发销售细 d inner join 批发销售主 m on d.单号 = m.单号
  union all
  select m.销点编号, m.日期, m.单号, m.购货单位编号, d.自编号, d.定价, -d.数量, -d.码洋,
    cast(d.折扣 as varchar(20)), -d.实洋, d.包册, m.操作员, m.退货类型, m.子客户编号, d.序号
  from 退货单细 d inner join 退货单主 m on d.单号 = m.单号;
create view V_销退汇总查询 as
  select m.类别 as 类型, m.销点编号, m.日期, m.单号, c.省市, m.总数量 as 数量, m.平均折扣, m.总码洋 as 码洋, m.总实洋 as 实洋,
    m.其他费用, m.应收金额, coalesce(m.实收金额, 0) as 已结算金额, m.应收金额 - coalesce(m.实收金额, 0) as 余额, m.备注,
    m.业务员, m.操作员, m.子客户编号, m.购货单位编号, c.单位名称 as 客户
  from 批发销售主 m left join 购货单位 c on m.购货单位编号 = c.编号
  union all
  select m.退货类型, m.销点编号, m.日期, m.单号, c.省市, -m.总数量, m.平均折扣, -m.总码洋, -m.总实洋,
    m.其他费用, -m.应退金额, -coalesce(m.实退金额, 0), coalesce(m.实退金额, 0) - m.应退金额, m.备注,
    m.业务员, m.操作员, m.子客户编号, m.购货单位编号, c.单位名称
  from 退货单主 m left join 购货单位 c on m.购货单位编号 = c.编号;

-- the rows the system itself needs
insert into ydpms_company values('01', '总店', '书店总店', '中山路1号', '0551-1234567', '1');
insert into ydpms_company values('02', '分店', '书店分店', '长江路2号', '0551-7654321', '0');
-- user admin, password 123 (the login compares 'jy' + password + 'pwd')
insert into mistable_user_table values('admin', '管理员', pwdencrypt('jy123pwd'));
insert into mistable_mtoc_mtable values('进货单', 'autobhsql', 'autobh_head=JH;autobh_mid=yymmdd;autobh_compartchar=-;autobh_last=0001;autobh_addcompanyid=1');
insert into mistable_mtoc_mtable values('进货退货', 'autobhsql', 'autobh_head=JT;autobh_mid=yymmdd;autobh_compartchar=-;autobh_last=0001;autobh_addcompanyid=1');
insert into mistable_mtoc_mtable values('调拨单', 'autobhsql', 'autobh_head=DB;autobh_mid=yymmdd;autobh_compartchar=-;autobh_last=0001;autobh_addcompanyid=1');
insert into mistable_mtoc_mtable values('批发销售', 'autobhsql', 'autobh_head=PX;autobh_mid=yymmdd;autobh_compartchar=-;autobh_last=0001;autobh_addcompanyid=1');
insert into mistable_mtoc_mtable values('退货单', 'autobhsql', 'autobh_head=TH;autobh_mid=yymmdd;autobh_compartchar=-;autobh_last=0001;autobh_addcompanyid=1');
insert into mistable_mtoc_mtable values('零售', 'autobhsql', 'autobh_head=LS;autobh_mid=yymmdd;autobh_compartchar=-;autobh_last=0001;autobh_addcompanyid=1');
insert into mistable_mtoc_mtable values('购货订单', 'autobhsql', 'autobh_head=DD;autobh_mid=yymmdd;autobh_compartchar=-;autobh_last=0001;autobh_addcompanyid=1');
insert into ydpms_cardpaysettings values('standin-client', 'standin-key');
