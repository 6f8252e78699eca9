-- Bundled database of the app: the lite one (DBisLite = 1).
-- It holds every table the app queries, with the activities (cal_activity) and the public
-- services (publicAll). The rows of tripAll, siteAll, presentAll, foodAll, hotelAll and
-- dataRelation come only with the full database: tour_mobile_full.sql, run after this file.
--
-- Value formats the code relies on:
--   Start, End     'yyyy/MM/dd', zero-padded (compared as text, parsed as dates)
--   Language       1 = Chinese (the app's language), 2 = English
--   Px, Py         longitude, latitude
--   Zipcode        may carry trailing blanks (the code matches rtrim(Zipcode))
--   theme          theme codes 1 to 6 joined by '、' (index into the types array)
--   sortType       1 international, 2 national (natures array index + 1)
--   area           1 north, 2 central, 3 south, 4 east, 5 islands (areas array index + 1)
--   month1..12     > 0 when the activity is listed under that month of the time line
--   HlType         '1' international tourist hotel, '2' tourist hotel, '3' hotel, '4' B&B
--   Grade          star count as text, '0' for none
--   PublicType     1 visitor center, 2 parking, 3 public toilet, 4 gas station
--   dataRelation   otherType 2 presentAll, 3 foodAll, 4 hotelAll, 5 siteAll, 6 tripAll
-- Ids are unique over all tables: 1xxx activities, 2xxx trips, 3xxx spots, 4xxx gifts,
-- 5xxx food, 6xxx lodging, 7xxx public services.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES('zh_TW');

CREATE TABLE cal_activity (
	Id INTEGER PRIMARY KEY,
	Language INTEGER,
	Name TEXT,
	Description TEXT,
	Start TEXT,
	End TEXT,
	DateRange TEXT,
	CityName TEXT,
	Location TEXT,
	"Add" TEXT,
	Px REAL,
	Py REAL,
	Tel TEXT,
	Org TEXT,
	Website TEXT,
	pic1Url TEXT,
	pic2Url TEXT,
	pic3Url TEXT,
	pic1IconUrl TEXT,
	custom1pic1Url TEXT,
	custom2pic1Url TEXT,
	youtubeUrl TEXT,
	theme TEXT,
	sortType INTEGER,
	area INTEGER,
	Travellinginfo TEXT,
	Parkinginfo TEXT,
	Charge TEXT,
	Remarks TEXT,
	month1 INTEGER, month2 INTEGER, month3 INTEGER, month4 INTEGER,
	month5 INTEGER, month6 INTEGER, month7 INTEGER, month8 INTEGER,
	month9 INTEGER, month10 INTEGER, month11 INTEGER, month12 INTEGER
);

CREATE TABLE tripAll (
	Id INTEGER PRIMARY KEY,
	Name TEXT,
	Introduction TEXT,
	Route TEXT,
	IconUrl TEXT,
	Picture1 TEXT,
	Picture2 TEXT,
	Picture3 TEXT,
	TourUrl TEXT
);

-- No Description column: sharing a spot falls back to Toldescribe.
CREATE TABLE siteAll (
	Id INTEGER PRIMARY KEY,
	Language INTEGER,
	Name TEXT,
	Zipcode TEXT,
	CityName TEXT,
	"Add" TEXT,
	Tel TEXT,
	Px REAL,
	Py REAL,
	Website TEXT,
	Picture1 TEXT,
	Picture2 TEXT,
	Picture3 TEXT,
	Pic1IconUrl TEXT,
	Toldescribe TEXT,
	Opentime TEXT,
	Travellinginfo TEXT,
	Ticketinfo TEXT,
	Remarks TEXT
);

CREATE TABLE presentAll (
	Id INTEGER PRIMARY KEY,
	Language INTEGER,
	Name TEXT,
	Zipcode TEXT,
	CityName TEXT,
	"Add" TEXT,
	Tel TEXT,
	Px REAL,
	Py REAL,
	Website TEXT,
	Picture1 TEXT,
	Picture2 TEXT,
	Picture3 TEXT,
	Pic1IconUrl TEXT,
	Description TEXT,
	Opentime TEXT,
	Parkinginfo TEXT
);

CREATE TABLE foodAll (
	Id INTEGER PRIMARY KEY,
	Language INTEGER,
	Name TEXT,
	typeName TEXT,
	Zipcode TEXT,
	CityName TEXT,
	"Add" TEXT,
	Tel TEXT,
	Px REAL,
	Py REAL,
	Website TEXT,
	Picture1 TEXT,
	Picture2 TEXT,
	Picture3 TEXT,
	Pic1IconUrl TEXT,
	Description TEXT,
	Opentime TEXT,
	Parkinginfo TEXT
);

CREATE TABLE hotelAll (
	Id INTEGER PRIMARY KEY,
	Language INTEGER,
	Name TEXT,
	Zipcode TEXT,
	CityName TEXT,
	"Add" TEXT,
	Tel TEXT,
	Fax TEXT,
	Px REAL,
	Py REAL,
	Website TEXT,
	Picture1 TEXT,
	Picture2 TEXT,
	Picture3 TEXT,
	Pic1IconUrl TEXT,
	HlType TEXT,
	Grade TEXT,
	Description TEXT,
	Spec TEXT,
	Serviceinfo TEXT,
	Parkinginfo TEXT
);

CREATE TABLE publicAll (
	Id INTEGER PRIMARY KEY,
	Language INTEGER,
	Name TEXT,
	PublicType INTEGER,
	CityName TEXT,
	Address TEXT,
	Tel TEXT,
	Px REAL,
	Py REAL
);

-- An activity (selfObjectId) linked to a row of another table (otherObjectId, otherType).
CREATE TABLE dataRelation (
	selfObjectId INTEGER,
	otherType INTEGER,
	otherObjectId INTEGER
);

-- Activities: one running for years (1001, linked in the full database), ended ones
-- (1006, 1007), coming ones up to 2028, two English rows (1009, 1010).
INSERT INTO cal_activity (Id, Language, Name, Description, Start, End, DateRange, CityName,
	Location, "Add", Px, Py, Tel, Org, Website, pic1Url, pic2Url, pic3Url, pic1IconUrl,
	custom1pic1Url, custom2pic1Url, youtubeUrl, theme, sortType, area, Travellinginfo,
	Parkinginfo, Charge, Remarks,
	month1, month2, month3, month4, month5, month6, month7, month8, month9, month10, month11, month12)
VALUES
(1001, 1, '中正紀念堂藝文特展', '中正紀念堂常態舉辦的藝文特展，展出書畫、攝影與工藝作品，並有導覽解說與親子手作活動。', '2025/06/01', '2030/12/31', '', '臺北市',
	'中正紀念堂展覽廳', '臺北市中正區中山南路21號', 121.5218, 25.0346, '02-23431100', '中正紀念堂管理處', 'http://tourism-portal.example/event/1001',
	'http://tourism-portal.example/pic/cks_expo_1.jpg', 'http://tourism-portal.example/pic/cks_expo_2.jpg', 'http://tourism-portal.example/pic/cks_expo_3.jpg', 'http://tourism-portal.example/pic/cks_expo_icon.jpg',
	'http://tourism-portal.example/pic/cks_expo_c1.jpg', 'http://tourism-portal.example/pic/cks_expo_c2.jpg', 'http://tourism-portal.example/video/cks_expo', '2、6', 2, 1,
	'捷運中正紀念堂站5號出口步行3分鐘。', '鄰近設有中正紀念堂地下停車場。', '免費入場', '週一休館',
	1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1),
(1002, 1, '臺北燈節', '以傳統花燈結合光雕投影，點亮西門町與北門一帶，元宵夜另有踩街遊行。', '2027/02/14', '2027/02/28', '', '臺北市',
	'西門町與北門周邊', '臺北市萬華區成都路10號', 121.5081, 25.0421, '02-27208889', '臺北市政府觀光傳播局', 'http://tourism-portal.example/event/1002',
	'http://tourism-portal.example/pic/lantern_1.jpg', 'http://tourism-portal.example/pic/lantern_2.jpg', '', 'http://tourism-portal.example/pic/lantern_icon.jpg',
	'http://tourism-portal.example/pic/lantern_c1.jpg', 'http://tourism-portal.example/pic/lantern_c2.jpg', '', '1', 1, 1,
	'捷運西門站1號出口。', '', '免費', '',
	0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
(1003, 1, '大稻埕煙火節', '夏夜淡水河畔的煙火秀，搭配碼頭市集與街頭藝人表演。', '2027/08/01', '2027/08/31', '每週六晚間 19:30', '臺北市 ',
	'大稻埕碼頭', '臺北市大同區民生西路底', 121.5080, 25.0569, '02-25595552', '臺北市政府觀光傳播局', '',
	'http://tourism-portal.example/pic/dadaocheng_fireworks.jpg', '', '', 'http://tourism-portal.example/pic/dadaocheng_fireworks_icon.jpg',
	'', 'http://tourism-portal.example/pic/dadaocheng_c2.jpg', '', '2、3', 2, 1,
	'捷運北門站3號出口步行15分鐘。', '活動期間交通管制，請搭乘大眾運輸。', '免費', '遇雨延期',
	0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0),
(1004, 1, '臺灣國際熱氣球嘉年華', '鹿野高台上數十顆造型熱氣球升空，另有光雕音樂會與繫留體驗。', '2027/07/01', '2027/08/20', NULL, '臺東縣',
	'鹿野高台', '臺東縣鹿野鄉永安村高台路42巷145號', 121.1387, 22.9160, '089-551637', '臺東縣政府', 'http://tourism-portal.example/event/1004',
	'http://tourism-portal.example/pic/balloon_1.jpg', 'http://tourism-portal.example/pic/balloon_2.jpg', 'http://tourism-portal.example/pic/balloon_3.jpg', 'http://tourism-portal.example/pic/balloon_icon.jpg',
	'http://tourism-portal.example/pic/balloon_c1.jpg', 'http://tourism-portal.example/pic/balloon_c2.jpg', 'http://tourism-portal.example/video/balloon', '3、5', 1, 4,
	'臺鐵鹿野站轉乘接駁車。', '高台設有收費停車場。', '繫留體驗每人500元', '',
	0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0),
(1005, 1, '府城七夕國際藝術節', '在臺南孔廟與赤崁樓一帶舉辦的七夕祈福、做十六歲成年禮與藝術表演。', '2028/08/01', '2028/08/10', '', '臺南市',
	'臺南孔廟', '臺南市中西區南門路2號', NULL, NULL, '06-2991111', '臺南市政府文化局', '',
	'', '', '', '',
	'', '', '', '1、6', 2, 3,
	'臺南火車站步行20分鐘。', '', '免費', '',
	0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0),
(1006, 1, '宜蘭國際童玩藝術節', '冬山河親水公園的夏日童玩節，有戲水區與各國民俗表演。', '2024/07/06', '2024/08/18', '', '宜蘭縣',
	'冬山河親水公園', '宜蘭縣五結鄉舊街路2之6號', 121.7940, 24.6705, '03-9503320', '宜蘭縣政府', 'http://tourism-portal.example/event/1006',
	'http://tourism-portal.example/pic/toy_festival.jpg', '', '', 'http://tourism-portal.example/pic/toy_festival_icon.jpg',
	'http://tourism-portal.example/pic/toy_c1.jpg', '', '', '3', 1, 1,
	'國道5號羅東交流道下。', '', '全票400元', '',
	0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0),
(1007, 1, '花蓮夏戀嘉年華', '北濱公園海岸的夏日音樂晚會與煙火。', '2025/07/01', '2025/08/31', '', '花蓮縣',
	'北濱公園', '花蓮縣花蓮市海濱街', 121.6140, 23.9740, '03-8227171', '花蓮縣政府', '',
	'', '', '', '',
	'', '', '', '2、3', 2, 4,
	'', '', '免費', '',
	0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0),
(1008, 1, '內門宋江陣', '高雄內門的宋江陣創意大賽，重現傳統陣頭武藝並有總鋪師辦桌。', '2028/03/10', '2028/03/20', '', '高雄市',
	'內門紫竹寺', '高雄市內門區內南里內門1號', 120.4625, 22.9576, '07-6671029', '高雄市政府觀光局', 'http://tourism-portal.example/event/1008',
	'http://tourism-portal.example/pic/songjiang.jpg', '', '', 'http://tourism-portal.example/pic/songjiang_icon.jpg',
	'http://tourism-portal.example/pic/songjiang_c1.jpg', 'http://tourism-portal.example/pic/songjiang_c2.jpg', '', '1、4、6', 2, 3,
	'', '', '免費', '',
	0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
(1009, 2, 'Taipei Lantern Festival', 'Traditional lanterns and light shows around Ximending and the North Gate.', '2027/02/14', '2027/02/28', '', '臺北市',
	'Ximending', 'No. 10, Chengdu Rd., Wanhua Dist., Taipei City', 121.5081, 25.0421, '02-27208889', 'Taipei City Government', 'http://tourism-portal.example/event/1009',
	'http://tourism-portal.example/pic/lantern_1.jpg', '', '', 'http://tourism-portal.example/pic/lantern_icon.jpg',
	'', '', '', '1', 1, 1,
	'', '', 'Free', '',
	0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
(1010, 2, 'Chiang Kai-shek Memorial Hall Art Exhibition', 'Standing exhibition of painting, photography and crafts.', '2025/06/01', '2030/12/31', '', '臺北市',
	'Chiang Kai-shek Memorial Hall', 'No. 21, Zhongshan S. Rd., Zhongzheng Dist., Taipei City', 121.5218, 25.0346, '02-23431100', 'Chiang Kai-shek Memorial Hall', '',
	'http://tourism-portal.example/pic/cks_expo_1.jpg', '', '', 'http://tourism-portal.example/pic/cks_expo_icon.jpg',
	'', '', '', '2', 2, 1,
	'', '', 'Free', '',
	1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1),
(1011, 1, '臺北最High新年城跨年晚會', '臺北市政府前廣場的跨年演唱會與101煙火倒數。', '2026/12/31', '2027/01/01', '', '臺北市',
	'臺北市政府市民廣場', '臺北市信義區市府路1號', 121.5645, 25.0375, '02-27208889', '臺北市政府觀光傳播局', 'http://tourism-portal.example/event/1011',
	'http://tourism-portal.example/pic/newyear_1.jpg', 'http://tourism-portal.example/pic/newyear_2.jpg', '', 'http://tourism-portal.example/pic/newyear_icon.jpg',
	'http://tourism-portal.example/pic/newyear_c1.jpg', 'http://tourism-portal.example/pic/newyear_c2.jpg', '', '2、3', 1, 1,
	'捷運市政府站2號出口。', '活動周邊交通管制。', '免費', '',
	1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1);

-- Public services near Taipei Main Station, one in Tainan, one English row.
INSERT INTO publicAll (Id, Language, Name, PublicType, CityName, Address, Tel, Px, Py) VALUES
(7001, 1, '臺北車站旅遊服務中心', 1, '臺北市', '臺北市中正區北平西路3號一樓大廳', '02-23126380', 121.5170, 25.0478),
(7002, 1, '府前廣場地下停車場', 2, '臺北市', '臺北市信義區市府路1號地下', '02-27583251', 121.5640, 25.0380),
(7003, 1, '二二八和平公園公共廁所', 3, '臺北市', '臺北市中正區凱達格蘭大道3號', '1999', 121.5155, 25.0403),
(7004, 1, '中華路加油站', 4, '臺北市', '臺北市萬華區中華路一段90號', '02-23110561', 121.5074, 25.0425),
(7005, 1, '臺南火車站旅遊服務中心', 1, '臺南市', '臺南市東區北門路二段4號', '06-2265681', 120.2128, 22.9971),
(7006, 2, 'Taipei Main Station Visitor Center', 1, '臺北市', 'No. 3, Beiping W. Rd., Zhongzheng Dist., Taipei City', '02-23126380', 121.5170, 25.0478);
