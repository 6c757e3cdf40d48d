-- Seed of the backend stand-in (stubs/server): tables and demo data, run statement by statement.
-- {HOST} is replaced with 127.0.0.1:PORT when rows are read. Ids are 32 hex characters.

create table users(mobile varchar(20) primary key, password varchar(64) not null, user_name varchar(100) default '',
  cardid varchar(20) default '', vest varchar(100) default '', qq varchar(50) default '', createdate varchar(19) default '');
create table about(id varchar(20) primary key, title varchar(100) default '', message varchar(4000) default '');
create table ad(seq bigint auto_increment, slot varchar(5), title varchar(200) default '', picurl varchar(500) default '', url varchar(500) default '');
create table picture(id varchar(32) primary key, data varbinary(16000000));
create table pic_link(object_id varchar(32), slot int, picture_id varchar(32));
create table att(seq bigint auto_increment, userid varchar(20), object_id varchar(32), type_tag varchar(40), createdate varchar(19));
create table message(seq bigint auto_increment, mobile varchar(20) default '', message varchar(4000) default '', category varchar(50) default '', createdate varchar(19));

create table laolai(id varchar(32) primary key, xingming varchar(100) default '', sfzh varchar(20) default '', diqu varchar(100) default '',
  zxfy varchar(200) default '', yujuhao varchar(200) default '', lasj varchar(19) default '', pjsh varchar(200) default '',
  wsyw varchar(2000) default '', zxqk varchar(200) default '', sxqx varchar(2000) default '', fbsj varchar(19) default '');

create table personal(seq bigint auto_increment, id varchar(32) primary key, number varchar(20), userid varchar(20) default '',
  certno varchar(20) default '', name varchar(100) default '', amount varchar(30) default '', status varchar(5) default '0',
  sex varchar(5) default '', age varchar(10) default '', age2 varchar(10) default '', height varchar(10) default '', height2 varchar(10) default '',
  province varchar(50) default '', city varchar(50) default '', town varchar(50) default '', address varchar(500) default '',
  features varchar(2000) default '', thing varchar(4000) default '', type varchar(5) default '1', laolai_id varchar(32) default '',
  readcount int default 0, createdate varchar(19));

create table company(seq bigint auto_increment, id varchar(32) primary key, number varchar(20), userid varchar(20) default '',
  name varchar(200) default '', legal_person varchar(100) default '', amount varchar(30) default '', status varchar(5) default '0',
  business_license varchar(50) default '', address varchar(500) default '', thing varchar(4000) default '',
  readcount int default 0, createdate varchar(19));

create table fp(seq bigint auto_increment, id varchar(32) primary key, number varchar(20), userid varchar(20) default '',
  certno varchar(20) default '', name varchar(100) default '', weixin varchar(100) default '', HouseRegister varchar(200) default '',
  sex varchar(5) default '', BloodType varchar(10) default '', BirthDate varchar(19) default '',
  MissingAge varchar(10) default '', MissingAge2 varchar(10) default '', MissingHeight varchar(10) default '', MissingHeight2 varchar(10) default '',
  MissingDate varchar(19) default '', MissingAddress varchar(500) default '', features varchar(2000) default '', thing varchar(4000) default '',
  readcount int default 0, createdate varchar(19));

create table jd(seq bigint auto_increment, id varchar(32) primary key, number varchar(20), userid varchar(20) default '',
  weixin varchar(100) default '', name varchar(100) default '', sex varchar(5) default '', age varchar(10) default '', age2 varchar(10) default '',
  height varchar(10) default '', height2 varchar(10) default '', features varchar(2000) default '', finddate varchar(19) default '',
  foundaddress varchar(500) default '', telephone varchar(30) default '', readcount int default 0, createdate varchar(19));

-- every record of the four kinds, for "my follows" and "my releases"
create view allrec as
  select id, name, number, readcount, createdate, userid, '个人' as type from personal
  union all select id, name, number, readcount, createdate, userid, '公司' from company
  union all select id, name, number, readcount, createdate, userid, '寻人' from fp
  union all select id, name, number, readcount, createdate, userid, '无名氏' from jd;

-- demo account: 13800138000 / 123456 (stored as md5)
insert into users(mobile, password, user_name, cardid, createdate) values('13800138000', 'e10adc3949ba59abbe56e057f20f883e', '演示用户', '110101199003074514', '2015-06-01 09:00:00');
insert into users(mobile, password, user_name, cardid, createdate) values('13900139000', 'e10adc3949ba59abbe56e057f20f883e', '张三', '510104198812120065', '2015-06-01 09:30:00');

insert into about(id, title, message) values('1', '关于我们', '本应用是一个信用信息发布与查询平台，汇集个人与企业的失信记录、寻人启事和无名氏信息。用户可以浏览、查询、发布和关注各类信息，帮助大家识别信用风险，也帮助走失的人早日回家。所有发布的信息由发布者负责，如有异议请通过“投诉建议”联系我们。');
insert into about(id, title, message) values('2', '免责声明', '平台上的信息由用户发布或来自公开的法院执行信息，仅供参考。');

insert into ad(slot, title, picurl, url) values('2', '个人信用查询', '{HOST}/QK/PictureServlet?type=download&pictureId=a0000000000000000000000000000002', '{HOST}/QK/PictureServlet?type=download&pictureId=a0000000000000000000000000000002');
insert into ad(slot, title, picurl, url) values('3', '企业信用查询', '{HOST}/QK/PictureServlet?type=download&pictureId=a0000000000000000000000000000003', '{HOST}/QK/PictureServlet?type=download&pictureId=a0000000000000000000000000000003');
insert into ad(slot, title, picurl, url) values('4', '帮他们回家', '{HOST}/QK/PictureServlet?type=download&pictureId=a0000000000000000000000000000004', '{HOST}/QK/PictureServlet?type=download&pictureId=a0000000000000000000000000000004');
insert into ad(slot, title, picurl, url) values('5', '无名氏信息', '{HOST}/QK/PictureServlet?type=download&pictureId=a0000000000000000000000000000005', '{HOST}/QK/PictureServlet?type=download&pictureId=a0000000000000000000000000000005');

-- court records (失信被执行人) and their rows in the personal list (type 2)
insert into laolai values('c0000000000000000000000000000001', '王芳', '110105198503120020', '北京', '北京市朝阳区人民法院', '(2014)朝民初字第01234号',
  '2014-09-12', '(2014)朝执字第05678号', '被执行人应偿还借款本金人民币八万元及利息。', '全部未履行', '有履行能力而拒不履行生效法律文书确定义务', '2015-01-20');
insert into laolai values('c0000000000000000000000000000002', '赵磊', '310115197805210035', '上海', '上海市浦东新区人民法院', '(2013)浦民二(商)初字第0456号',
  '2013-11-05', '(2014)浦执字第00789号', '被执行人应支付货款人民币二十五万元。', '部分履行', '违反财产报告制度', '2015-02-15');
insert into personal(id, number, certno, name, amount, sex, age, age2, province, city, town, address, type, laolai_id, createdate)
  values('b0000000000000000000000000000001', 'GR000001', '110105198503120020', '王芳', '80000', '女', '30', '30', '北京市', '北京市', '朝阳区', '北京市朝阳区建国路88号', '2', 'c0000000000000000000000000000001', '2015-03-01 10:00:00');
insert into personal(id, number, certno, name, amount, sex, age, age2, province, city, town, address, type, laolai_id, createdate)
  values('b0000000000000000000000000000002', 'GR000002', '310115197805210035', '赵磊', '250000', '男', '37', '37', '上海市', '上海市', '浦东新区', '上海市浦东新区世纪大道100号', '2', 'c0000000000000000000000000000002', '2015-03-02 10:00:00');
-- one ID number with two records
insert into personal(id, number, userid, certno, name, amount, sex, age, age2, height, height2, province, city, town, address, features, thing, createdate)
  values('b0000000000000000000000000000003', 'GR000003', '13900139000', '440306199208150049', '李娟', '12000', '女', '20', '25', '160', '165', '广东省', '深圳市', '南山区', '深圳市南山区科技园', '短发', '借款一万二千元，约定三个月归还，至今未还，电话不接。', '2015-04-01 10:00:00');
insert into personal(id, number, userid, certno, name, amount, sex, age, age2, height, height2, province, city, town, address, features, thing, createdate)
  values('b0000000000000000000000000000004', 'GR000004', '13800138000', '440306199208150049', '李娟', '50000', '女', '20', '25', '160', '165', '广东省', '深圳市', '南山区', '深圳市南山区后海大道', '', '合伙做生意借去五万元，之后失去联系。', '2015-05-01 10:00:00');

-- companies: the first two under one business licence
insert into company(id, number, userid, name, legal_person, amount, business_license, address, thing, createdate)
  values('d0000000000000000000000000000001', 'GS000001', '13900139000', '北京华远科技有限公司', '刘明', '300000', '110105012345678', '北京市海淀区中关村大街1号', '拖欠软件开发款三十万元。', '2015-03-10 10:00:00');
insert into company(id, number, userid, name, legal_person, amount, business_license, address, thing, createdate)
  values('d0000000000000000000000000000002', 'GS000002', '13900139000', '北京华远科技有限公司', '刘明', '45000', '110105012345678', '北京市海淀区中关村大街1号', '拖欠员工工资四万五千元。', '2015-04-10 10:00:00');
insert into company(id, number, userid, name, legal_person, amount, business_license, address, thing, createdate)
  values('d0000000000000000000000000000003', 'GS000003', '13800138000', '上海东方贸易有限公司', '陈刚', '120000', '310115000123456', '上海市浦东新区张杨路500号', '收货后拒付货款十二万元。', '2015-05-10 10:00:00');

-- missing persons (寻人)
insert into fp(id, number, userid, certno, name, weixin, HouseRegister, sex, BloodType, BirthDate, MissingAge, MissingAge2, MissingHeight, MissingHeight2, MissingDate, MissingAddress, features, thing, createdate)
  values('e0000000000000000000000000000001', 'XR000001', '13800138000', '320102197011010058', '刘洋', 'liuyang1970', '江苏省南京市', '男', 'A', '1970-11-01', '44', '45', '170', '175', '2015-02-18', '江苏省南京市火车站', '左脸有痣，说话带南京口音', '春节期间在南京火车站走失，至今未归。', '2015-03-05 10:00:00');
insert into fp(id, number, userid, name, HouseRegister, sex, BloodType, BirthDate, MissingAge, MissingAge2, MissingHeight, MissingHeight2, MissingDate, MissingAddress, features, thing, createdate)
  values('e0000000000000000000000000000002', 'XR000002', '13900139000', '陈静', '四川省成都市', '女', 'O', '2008-06-01', '6', '7', '110', '120', '2015-04-20', '四川省成都市春熙路', '扎马尾，穿红色外套', '在商场门口与家人走散。', '2015-04-21 10:00:00');

-- unidentified persons (无名氏)
insert into jd(id, number, userid, name, sex, age, age2, height, height2, features, finddate, foundaddress, telephone, createdate)
  values('f0000000000000000000000000000001', 'WM000001', '13900139000', '无名氏', '男', '60', '70', '165', '170', '白发，穿灰色棉袄，不能说出住址', '2015-03-20', '河北省石家庄市裕华区公园', '0311-12345678', '2015-03-21 10:00:00');
insert into jd(id, number, userid, name, sex, age, age2, height, height2, features, finddate, foundaddress, telephone, createdate)
  values('f0000000000000000000000000000002', 'WM000002', '13800138000', '小明', '男', '8', '10', '125', '130', '只记得自己叫小明', '2015-05-02', '河南省郑州市二七广场', '13800138000', '2015-05-02 18:00:00');

-- the demo user follows one company record
insert into att(userid, object_id, type_tag, createdate) values('13800138000', 'd0000000000000000000000000000003', 'companyarrears', '2015-05-11 10:00:00');
