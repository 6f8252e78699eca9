-- Rows that only the full database has (DBisLite = 2). Run after tour_mobile.sql, which
-- creates the tables: trips, spots, gifts, food, lodging and the links between activities
-- and them.

INSERT INTO tripAll (Id, Name, Introduction, Route, IconUrl, Picture1, Picture2, Picture3, TourUrl) VALUES
(2001, '臺北古城巡禮一日遊', '從中正紀念堂出發，走訪北門、西門町與龍山寺，認識臺北城的歷史。', '中正紀念堂→國立臺灣博物館→北門→西門町→龍山寺', 'http://tourism-portal.example/pic/trip_oldcity_icon.jpg',
	'http://tourism-portal.example/pic/trip_oldcity_1.jpg', 'http://tourism-portal.example/pic/trip_oldcity_2.jpg', '', 'http://tourism-portal.example/tour/2001'),
(2002, '大稻埕老街慢遊', '漫步迪化街百年街屋，品茶、逛南北貨，傍晚到碼頭看夕陽。', '迪化街→霞海城隍廟→大稻埕茶行→大稻埕碼頭', 'http://tourism-portal.example/pic/trip_dadaocheng_icon.jpg',
	'http://tourism-portal.example/pic/trip_dadaocheng_1.jpg', '', '', 'http://tourism-portal.example/tour/2002'),
(2003, '花東縱谷三日遊', '搭乘臺鐵南下，走訪太魯閣、瑞穗與鹿野高台。', '花蓮→太魯閣→瑞穗→鹿野高台→臺東', '',
	'', '', '', ''),
(2004, '府城古蹟二日遊', '臺南孔廟、赤崁樓、安平古堡與小吃巡禮。', '臺南孔廟→赤崁樓→安平古堡→度小月', 'http://tourism-portal.example/pic/trip_tainan_icon.jpg',
	'http://tourism-portal.example/pic/trip_tainan_1.jpg', 'http://tourism-portal.example/pic/trip_tainan_2.jpg', 'http://tourism-portal.example/pic/trip_tainan_3.jpg', 'http://tourism-portal.example/tour/2004');

-- 3006 has no zip code and no coordinates near Taipei; 3007 is English.
INSERT INTO siteAll (Id, Language, Name, Zipcode, CityName, "Add", Tel, Px, Py, Website, Picture1, Picture2, Picture3, Pic1IconUrl,
	Toldescribe, Opentime, Travellinginfo, Ticketinfo, Remarks) VALUES
(3001, 1, '中正紀念堂', '100', '臺北市', '臺北市中正區中山南路21號', '02-23431100', 121.5218, 25.0346, 'http://tourism-portal.example/spot/3001',
	'http://tourism-portal.example/pic/cks_1.jpg', 'http://tourism-portal.example/pic/cks_2.jpg', 'http://tourism-portal.example/pic/cks_3.jpg', 'http://tourism-portal.example/pic/cks_icon.jpg',
	'白色大理石的紀念堂與自由廣場，整點有儀隊交接。', '09:00-18:00', '捷運中正紀念堂站5號出口。', '免費', ''),
(3002, 1, '國立臺灣博物館', '100', '臺北市', '臺北市中正區襄陽路2號', '02-23822566', 121.5149, 25.0429, '',
	'http://tourism-portal.example/pic/ntm_1.jpg', '', '', 'http://tourism-portal.example/pic/ntm_icon.jpg',
	'臺灣歷史最悠久的博物館，位於二二八和平公園內。', '09:30-17:00，週一休館', '捷運臺大醫院站4號出口。', '全票30元', ''),
(3003, 1, '艋舺龍山寺', '108', '臺北市', '臺北市萬華區廣州街211號', '02-23025162', 121.4999, 25.0372, 'http://tourism-portal.example/spot/3003',
	'http://tourism-portal.example/pic/longshan_1.jpg', 'http://tourism-portal.example/pic/longshan_2.jpg', '', 'http://tourism-portal.example/pic/longshan_icon.jpg',
	'建於清乾隆年間的古剎，供奉觀世音菩薩。', '06:00-22:00', '捷運龍山寺站1號出口。', '免費', ''),
(3004, 1, '臺北101觀景台', '110', '臺北市', '臺北市信義區信義路五段7號89樓', '02-81018800', 121.5645, 25.0340, 'http://tourism-portal.example/spot/3004',
	'', '', '', '',
	'位於89樓的室內觀景台，可眺望臺北盆地。', '10:00-21:00', '捷運台北101/世貿站4號出口。', '全票600元', ''),
(3005, 1, '赤崁樓', '700', '臺南市', '臺南市中西區民族路二段212號', '06-2205647', 120.2025, 22.9975, '',
	'http://tourism-portal.example/pic/chihkan_1.jpg', '', '', 'http://tourism-portal.example/pic/chihkan_icon.jpg',
	'荷蘭時期所建的普羅民遮城遺址。', '08:30-21:30', '臺南火車站步行15分鐘。', '全票70元', ''),
(3006, 1, '太魯閣國家公園', NULL, '花蓮縣', '花蓮縣秀林鄉富世村富世291號', '03-8621100', 121.6216, 24.1587, 'http://tourism-portal.example/spot/3006',
	'http://tourism-portal.example/pic/taroko_1.jpg', '', '', 'http://tourism-portal.example/pic/taroko_icon.jpg',
	'大理石峽谷地形，步道眾多。', '全天開放', '花蓮火車站轉乘臺灣好行。', '免費', '颱風期間步道可能封閉'),
(3007, 2, 'Chiang Kai-shek Memorial Hall', '100', '臺北市', 'No. 21, Zhongshan S. Rd., Zhongzheng Dist., Taipei City', '02-23431100', 121.5218, 25.0346, '',
	'http://tourism-portal.example/pic/cks_1.jpg', '', '', 'http://tourism-portal.example/pic/cks_icon.jpg',
	'Memorial hall and Liberty Square.', '09:00-18:00', 'MRT Chiang Kai-shek Memorial Hall Station, Exit 5.', 'Free', '');

INSERT INTO presentAll (Id, Language, Name, Zipcode, CityName, "Add", Tel, Px, Py, Website, Picture1, Picture2, Picture3, Pic1IconUrl,
	Description, Opentime, Parkinginfo) VALUES
(4001, 1, '臺北伴手禮館', '100', '臺北市', '臺北市中正區忠孝西路一段49號', '02-23713200', 121.5160, 25.0460, 'http://tourism-portal.example/gift/4001',
	'http://tourism-portal.example/pic/gift_taipei_1.jpg', '', '', 'http://tourism-portal.example/pic/gift_taipei_icon.jpg',
	'鳳梨酥、牛軋糖與在地文創商品。', '10:00-21:00', '鄰近臺北車站地下停車場。'),
(4002, 1, '大稻埕茶行', '103', '臺北市', '臺北市大同區迪化街一段67號', '02-25553766', 121.5099, 25.0565, '',
	'http://tourism-portal.example/pic/gift_tea_1.jpg', 'http://tourism-portal.example/pic/gift_tea_2.jpg', '', 'http://tourism-portal.example/pic/gift_tea_icon.jpg',
	'百年茶行，販售包種茶與烏龍茶。', '09:00-19:00', ''),
(4003, 1, '安平蜜餞老店', '708', '臺南市', '臺南市安平區延平街84號', '06-2281234', 120.1606, 23.0016, '',
	'', '', '', '',
	'傳統手工蜜餞與鹹酸甜。', '09:00-20:00', ''),
(4004, 1, '花蓮麻糬本舖', '970', '花蓮縣', '花蓮縣花蓮市中山路398號', '03-8336111', 121.6060, 23.9820, 'http://tourism-portal.example/gift/4004',
	'http://tourism-portal.example/pic/gift_mochi_1.jpg', '', '', 'http://tourism-portal.example/pic/gift_mochi_icon.jpg',
	'花蓮名產麻糬與羊羹。', '08:00-22:00', '店前設有停車場。'),
(4005, 2, 'Taipei Souvenir House', '100', '臺北市', 'No. 49, Sec. 1, Zhongxiao W. Rd., Zhongzheng Dist., Taipei City', '02-23713200', 121.5160, 25.0460, '',
	'', '', '', '',
	'Pineapple cakes and local crafts.', '10:00-21:00', '');

-- typeName: 小吃, 中式料理, 日式料理, 咖啡簡餐; 5006 has none (listed as 未分類).
INSERT INTO foodAll (Id, Language, Name, typeName, Zipcode, CityName, "Add", Tel, Px, Py, Website, Picture1, Picture2, Picture3, Pic1IconUrl,
	Description, Opentime, Parkinginfo) VALUES
(5001, 1, '南門市場小吃', '小吃', '100', '臺北市', '臺北市中正區羅斯福路一段8號', '02-23215655', 121.5170, 25.0330, '',
	'http://tourism-portal.example/pic/food_nanmen_1.jpg', '', '', 'http://tourism-portal.example/pic/food_nanmen_icon.jpg',
	'南北貨、粽子與各式熟食。', '07:00-19:00，週一休', ''),
(5002, 1, '城中老牌牛肉麵', '中式料理', '100', '臺北市', '臺北市中正區桃源街15號', '02-23717543', 121.5112, 25.0436, 'http://tourism-portal.example/food/5002',
	'http://tourism-portal.example/pic/food_beefnoodle_1.jpg', 'http://tourism-portal.example/pic/food_beefnoodle_2.jpg', '', 'http://tourism-portal.example/pic/food_beefnoodle_icon.jpg',
	'紅燒牛肉麵與清燉湯頭。', '10:30-21:00', ''),
(5003, 1, '西門町日式拉麵', '日式料理', '108', '臺北市', '臺北市萬華區漢中街52號', '02-23113355', 121.5074, 25.0440, '',
	'', '', '', '',
	'豚骨拉麵與煎餃。', '11:00-23:00', ''),
(5004, 1, '大稻埕咖啡館', '咖啡簡餐', '103', '臺北市', '臺北市大同區迪化街一段32巷1號', '02-25521321', 121.5097, 25.0552, '',
	'http://tourism-portal.example/pic/food_cafe_1.jpg', '', '', 'http://tourism-portal.example/pic/food_cafe_icon.jpg',
	'老屋改建的咖啡館，供應輕食。', '10:00-18:00', ''),
(5005, 1, '度小月擔仔麵', '小吃', '700', '臺南市', '臺南市中西區中正路16號', '06-2231744', 120.2000, 22.9920, 'http://tourism-portal.example/food/5005',
	'http://tourism-portal.example/pic/food_danzai_1.jpg', '', '', 'http://tourism-portal.example/pic/food_danzai_icon.jpg',
	'百年擔仔麵老店。', '11:00-21:00', ''),
(5006, 1, '信義私房料理', NULL, '110', '臺北市', '臺北市信義區松壽路12號', '02-87861234', 121.5660, 25.0360, '',
	'', '', '', '',
	'主廚每日選材的套餐。', '11:30-14:00、17:30-21:30', '百貨公司附設停車場。'),
(5007, 2, 'Nanmen Market Snacks', 'Snacks', '100', '臺北市', 'No. 8, Sec. 1, Roosevelt Rd., Zhongzheng Dist., Taipei City', '02-23215655', 121.5170, 25.0330, '',
	'', '', '', '',
	'Dumplings and deli food.', '07:00-19:00', '');

-- 6001 star hotel, 6002 hotel without stars (zip code with a trailing blank), 6003 B&B,
-- 6004 star hotel in Hualien, 6005 English.
INSERT INTO hotelAll (Id, Language, Name, Zipcode, CityName, "Add", Tel, Fax, Px, Py, Website, Picture1, Picture2, Picture3, Pic1IconUrl,
	HlType, Grade, Description, Spec, Serviceinfo, Parkinginfo) VALUES
(6001, 1, '臺北國賓觀光大飯店', '100', '臺北市', '臺北市中正區忠孝西路一段38號', '02-23311111', '02-23311112', 121.5165, 25.0465, 'http://tourism-portal.example/hotel/6001',
	'http://tourism-portal.example/pic/hotel_grand_1.jpg', 'http://tourism-portal.example/pic/hotel_grand_2.jpg', '', 'http://tourism-portal.example/pic/hotel_grand_icon.jpg',
	'1', '5', '鄰近臺北車站的國際觀光旅館。', '客房320間', '餐廳、健身房、會議室', '地下停車場'),
(6002, 1, '城中商務旅館', '100 ', '臺北市', '臺北市中正區開封街一段20號', '02-23881234', '', 121.5130, 25.0455, '',
	'', '', '', '',
	'3', '0', '平價商務旅館。', '客房45間', '免費無線網路', ''),
(6003, 1, '大稻埕老屋民宿', '103', '臺北市', '臺北市大同區迪化街一段120號', '0912-345678', '', 121.5098, 25.0580, '',
	'http://tourism-portal.example/pic/hotel_bnb_1.jpg', '', '', 'http://tourism-portal.example/pic/hotel_bnb_icon.jpg',
	'4', '0', '百年街屋改建的民宿。', '客房4間', '早餐', ''),
(6004, 1, '花蓮海景觀光飯店', '970', '花蓮縣', '花蓮縣花蓮市海岸路1號', '03-8221234', '03-8221235', 121.6200, 23.9780, 'http://tourism-portal.example/hotel/6004',
	'http://tourism-portal.example/pic/hotel_sea_1.jpg', '', '', 'http://tourism-portal.example/pic/hotel_sea_icon.jpg',
	'2', '4', '面向太平洋的觀光飯店。', '客房180間', '餐廳、泳池', '戶外停車場'),
(6005, 2, 'Ambassador Hotel Taipei', '100', '臺北市', 'No. 38, Sec. 1, Zhongxiao W. Rd., Zhongzheng Dist., Taipei City', '02-23311111', '', 121.5165, 25.0465, '',
	'', '', '', '',
	'1', '5', 'International tourist hotel near Taipei Main Station.', '', '', '');

-- Activity 1001 (running 2025/06/01 to 2030/12/31) is linked to every kind: trips 2001
-- and 2002, spots 3001 and 3002, gift 4001, food 5001 and 5002, lodging 6001, 6002, 6003.
INSERT INTO dataRelation (selfObjectId, otherType, otherObjectId) VALUES
(1001, 6, 2001),
(1001, 6, 2002),
(1001, 5, 3001),
(1001, 5, 3002),
(1001, 2, 4001),
(1001, 3, 5001),
(1001, 3, 5002),
(1001, 4, 6001),
(1001, 4, 6002),
(1001, 4, 6003),
(1002, 6, 2001),
(1002, 5, 3003),
(1002, 3, 5003),
(1003, 6, 2002),
(1003, 2, 4002),
(1003, 3, 5004),
(1003, 4, 6003),
(1004, 6, 2003),
(1005, 6, 2004),
(1005, 5, 3005),
(1005, 3, 5005),
(1010, 5, 3007);
