package cn.com.mp.iosdialog;

/**
 * Region table for the three address wheels: all 34 provincial-level divisions of China with a few
 * of their cities and counties/districts. PROVINCES[p], CITIES[p][c] and COUNTIES[p][c][t] are
 * index-aligned, and each list starts with "未设定" (not set) and has at least two entries.
 */
public class AddressData {

	private static final String UNSET = "未设定";

	/** One block per province: {province name}, then {city, its counties...} for each city. */
	private static final String[][][] TABLE = {
		{ { "北京市" }, { "北京市", "东城区", "西城区", "朝阳区" } },
		{ { "天津市" }, { "天津市", "和平区", "河西区", "南开区" } },
		{ { "河北省" }, { "石家庄市", "长安区", "桥西区" }, { "唐山市", "路南区", "路北区" } },
		{ { "山西省" }, { "太原市", "小店区", "迎泽区" }, { "大同市", "平城区", "云冈区" } },
		{ { "内蒙古自治区" }, { "呼和浩特市", "新城区", "回民区" }, { "包头市", "昆都仑区", "青山区" } },
		{ { "辽宁省" }, { "沈阳市", "和平区", "沈河区" }, { "大连市", "中山区", "西岗区" } },
		{ { "吉林省" }, { "长春市", "南关区", "朝阳区" }, { "吉林市", "船营区", "昌邑区" } },
		{ { "黑龙江省" }, { "哈尔滨市", "道里区", "南岗区" }, { "齐齐哈尔市", "龙沙区", "建华区" } },
		{ { "上海市" }, { "上海市", "黄浦区", "徐汇区", "浦东新区" } },
		{ { "江苏省" }, { "南京市", "玄武区", "鼓楼区" }, { "苏州市", "姑苏区", "吴中区" } },
		{ { "浙江省" }, { "杭州市", "上城区", "西湖区" }, { "宁波市", "海曙区", "江北区" } },
		{ { "安徽省" }, { "合肥市", "蜀山区", "包河区" }, { "芜湖市", "镜湖区", "鸠江区" } },
		{ { "福建省" }, { "福州市", "鼓楼区", "台江区" }, { "厦门市", "思明区", "湖里区" } },
		{ { "江西省" }, { "南昌市", "东湖区", "西湖区" }, { "九江市", "浔阳区", "濂溪区" } },
		{ { "山东省" }, { "济南市", "历下区", "市中区" }, { "青岛市", "市南区", "市北区" } },
		{ { "河南省" }, { "郑州市", "中原区", "金水区" }, { "洛阳市", "西工区", "涧西区" } },
		{ { "湖北省" }, { "武汉市", "江岸区", "武昌区" }, { "宜昌市", "西陵区", "伍家岗区" } },
		{ { "湖南省" }, { "长沙市", "芙蓉区", "岳麓区" }, { "株洲市", "荷塘区", "芦淞区" } },
		{ { "广东省" }, { "广州市", "越秀区", "天河区" }, { "深圳市", "福田区", "南山区" } },
		{ { "广西壮族自治区" }, { "南宁市", "青秀区", "兴宁区" }, { "桂林市", "秀峰区", "象山区" } },
		{ { "海南省" }, { "海口市", "龙华区", "美兰区" }, { "三亚市", "吉阳区", "天涯区" } },
		{ { "重庆市" }, { "重庆市", "渝中区", "江北区", "沙坪坝区" } },
		{ { "四川省" }, { "成都市", "锦江区", "武侯区" }, { "绵阳市", "涪城区", "游仙区" } },
		{ { "贵州省" }, { "贵阳市", "南明区", "云岩区" }, { "遵义市", "红花岗区", "汇川区" } },
		{ { "云南省" }, { "昆明市", "五华区", "盘龙区" }, { "大理白族自治州", "大理市", "祥云县" } },
		{ { "西藏自治区" }, { "拉萨市", "城关区", "堆龙德庆区" }, { "日喀则市", "桑珠孜区", "江孜县" } },
		{ { "陕西省" }, { "西安市", "新城区", "碑林区" }, { "宝鸡市", "渭滨区", "金台区" } },
		{ { "甘肃省" }, { "兰州市", "城关区", "七里河区" }, { "天水市", "秦州区", "麦积区" } },
		{ { "青海省" }, { "西宁市", "城东区", "城中区" }, { "海东市", "乐都区", "平安区" } },
		{ { "宁夏回族自治区" }, { "银川市", "兴庆区", "金凤区" }, { "石嘴山市", "大武口区", "惠农区" } },
		{ { "新疆维吾尔自治区" }, { "乌鲁木齐市", "天山区", "沙依巴克区" }, { "克拉玛依市", "克拉玛依区", "独山子区" } },
		{ { "台湾省" }, { "台北市", "中正区", "大安区" }, { "高雄市", "苓雅区", "前镇区" } },
		{ { "香港特别行政区" }, { "香港岛", "中西区", "湾仔区" }, { "九龙", "油尖旺区", "深水埗区" },
				{ "新界", "沙田区", "荃湾区" } },
		{ { "澳门特别行政区" }, { "澳门半岛", "花地玛堂区", "大堂区" }, { "离岛", "氹仔", "路环" } },
	};

	/**
	 * List shown for "未设定" itself (province 0's cities, every city 0's counties). Two entries, so
	 * index 1 exists there too; all such lists have the same length, so an index taken from one of
	 * them is valid in any other.
	 */
	private static final String[] UNSET_LIST = { UNSET, UNSET };

	public static final String[] PROVINCES = new String[TABLE.length + 1];
	public static final String[][] CITIES = new String[TABLE.length + 1][];
	public static final String[][][] COUNTIES = new String[TABLE.length + 1][][];

	static {
		PROVINCES[0] = UNSET;
		CITIES[0] = UNSET_LIST;
		COUNTIES[0] = new String[][] { UNSET_LIST, UNSET_LIST };
		for (int p = 0; p < TABLE.length; p++) {
			String[][] block = TABLE[p];
			String[] cities = new String[block.length];
			String[][] counties = new String[block.length][];
			PROVINCES[p + 1] = block[0][0];
			cities[0] = UNSET;
			counties[0] = UNSET_LIST;
			for (int c = 1; c < block.length; c++) {
				String[] row = block[c];
				cities[c] = row[0];
				counties[c] = new String[row.length];
				counties[c][0] = UNSET;
				System.arraycopy(row, 1, counties[c], 1, row.length - 1);
			}
			CITIES[p + 1] = cities;
			COUNTIES[p + 1] = counties;
		}
	}
}
