/*
 * Shows a filtered list of companies in one of two forms: a flat ListView, or an
 * ExpandableListView grouped by sub-type when the category filter starts with "投". The current
 * filters live in the condition fields and in mCompanyEntity. Each change goes through
 * changeCategory, changeProperty or changeArea, then searchByCondition reloads the rows through
 * DataUtil and judgeIsTouzilei switches between the list and the empty-result view. Selection,
 * search and detail screens are started for a result, and their answers come back through
 * onActivityResult. In the grouped list, the expand and collapse listeners keep ids and
 * count_expand up to date, and onScroll uses them to drive a floating group header, grlayout,
 * pinned at the top.
 */
package com.pingan.fcs.guquan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.common.SysConfig;
import com.pingan.fcs.guquan.adapter.CompanyListBaoXianAdapter;
import com.pingan.fcs.guquan.adapter.MyElistAdapter;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 公司信息，公司列表*/
public class CompanyListActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	// 导航栏
	private ImageView newMsgIv;
	
	// 公司选择板块
	private RelativeLayout bottomRl;//底部：查看说明
	private RelativeLayout companyCategoryRl;//公司类别筛选
	private RelativeLayout ownershipPropertyRl;//所有权性质
	private RelativeLayout areaDistributionRl;//地区分布
	private RelativeLayout noDataRl;//无结果提示
	
	private TextView categoryValue;//公司类别
	private TextView propertyValue;//所有权性质
	private TextView areaValue;//地区分布
	
	private TextView company_category;
	private TextView ownership_property;
	private TextView area_distribution;
	
	/**
	 * Only used for the title shown before the first search; searchByCondition then replaces the
	 * title with the real count.
	 */
	private String companyNum = "0";
	private TextView shaixuan;
	private SysConfig config;

	// 显示公司列表
	private ListView companyList;
	private CompanyListBaoXianAdapter baoXianAdapter;
	private List<CompanyEntity> baoXianData;
	
	private ExpandableListView touziListView;
	/**
	 * One inner list per group that has companies, kept index-aligned with groupResource.
	 */
	private List<List<CompanyEntity>> child;
	private MyElistAdapter exAdapter;
	
	//查询条件
	private String categorySearchCondition = "";
	private String propertySearchCondition = "";
	private String areaSearchCondition = "";
	
	private String corporateRepresentative = "";
	private String companyShortDesc = "";
	private String beginTime = "";
	private String endTime = "";
	
	private final static int CATEGORY = 100;
	private final static int PROPERTY = 101;
	private final static int AREA = 102;
	private final static int KEYWORD = 103;
	/**
	 * Detail screen request; its result either closes this list or, with resultCode CATEGORY,
	 * re-filters it.
	 */
	private final static int TODETAIL = 104;
	
	/** 浮动组*/
	private int indicatorGroupHeight = 0;
	private RelativeLayout grlayout;
	private TextView gtv,num;
	private ImageView giv;
	private int my_group_index;
	/**
	 * Candidate group name resources; this order fixes the group order, and the "which" extra
	 * indexes into it.
	 */
	private int[] resource = {R.string.hexinguanli,R.string.wuyetouzi,R.string.xiangmutouzi,R.string.chuangxinjijin,R.string.lianyingheying};
	/**
	 * Resource ids of the groups currently shown, at the same index as child, so a group position
	 * maps to a name and a child list alike.
	 */
	private List<Integer> groupResource = new ArrayList<Integer>();
	
	/**
	 * Carries the active filters to DataUtil.searchCompanyByType; searchByCondition reads its sort
	 * desc to pick the list type.
	 */
	private CompanyEntity mCompanyEntity = new CompanyEntity();
	private int type = 0;//当前列表是保险类型列表还是投资类型列表。保险=0，投资=1。
	
	/** 用于记录用户当前选中的group position*/  
    private int the_group_expand_position = -1;
    /** 用于记录已经展开的group 的总数*/  
    private int count_expand = 0;
    /** 用于记录已经展开的group的id*/  
    private Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
    
	boolean deleteListener = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy.
		CApplication.listDetailActivity.add(this);
		this.setContentView(R.layout.company_list_act);
		// initView must run first because initListener and initData use the views it finds;
		// initData needs both to have run.
		initView();
		initListener();
		initData();
		
		config = new SysConfig(this);
		// A null first_shaixuan means the guide has not been shown yet; getFirstShaiXuan sets it
		// to "1".
		if(config.getFirst_shaixuan()==null){//首次进入时给出提示
			getFirstShaiXuan();
		}
	}
	@Override
	public String getLocalClassName() {
		return "股权公司列表";
	}
	
	private void changeCategory(String category) {
		// Both an empty value and "全部" count as no filter and get the plain colours; any other
		// value is highlighted.
		if (category!=null&&!"".equals(category)&&!"全部".equals(category)) {
			companyCategoryRl.setBackgroundColor(Color.parseColor("#ddf4fc"));
			company_category.setTextColor(Color.parseColor("#016d9e"));
			categoryValue.setTextColor(Color.parseColor("#016d9e"));
		} else {
			companyCategoryRl.setBackgroundColor(Color.parseColor("#f1fafd"));
			company_category.setTextColor(Color.parseColor("#5390b3"));
			categoryValue.setTextColor(Color.parseColor("#5390b3"));
		}
		categoryValue.setText("(" + category + ")");
		categorySearchCondition = category;
		// searchByCondition checks this sort desc to choose the grouped or the flat list.
		mCompanyEntity.setSortDesc(categorySearchCondition);
	}
	
	private void changeProperty(String property) {
		if (property!=null &&!"全部".equals(property) && !"".equals(property)) {
			ownershipPropertyRl.setBackgroundColor(Color.parseColor("#ddf4fc"));
			ownership_property.setTextColor(Color.parseColor("#016d9e"));
			propertyValue.setTextColor(Color.parseColor("#016d9e"));
		} else {
			ownershipPropertyRl.setBackgroundColor(Color.parseColor("#f1fafd"));
			ownership_property.setTextColor(Color.parseColor("#5390b3"));
			propertyValue.setTextColor(Color.parseColor("#5390b3"));
		}
		propertyValue.setText("(" + property + ")");
		propertySearchCondition = property;
		mCompanyEntity.setCharacterDesc(propertySearchCondition);
	}
	
	private void changeArea(String area) {
		if (area != null &&!"全部".equals(area) && !"".equals(area)) {
			areaDistributionRl.setBackgroundColor(Color.parseColor("#ddf4fc"));
			area_distribution.setTextColor(Color.parseColor("#016d9e"));
			areaValue.setTextColor(Color.parseColor("#016d9e"));
		} else {
			areaDistributionRl.setBackgroundColor(Color.parseColor("#f1fafd"));
			area_distribution.setTextColor(Color.parseColor("#5390b3"));
			areaValue.setTextColor(Color.parseColor("#5390b3"));
		}
		areaValue.setText("(" + area + ")");
		areaSearchCondition = area;
		mCompanyEntity.setRegisterAddressDesc(areaSearchCondition);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Any failure while unregistering is ignored so that destruction still completes.
			CApplication.listDetailActivity.remove(this);
		}catch(Exception e){}
	}

	@Override
	public void initView() {
		super.initView();
		newMsgIv = (ImageView)findViewById(R.id.title_newmsg);
		
		bottomRl = (RelativeLayout)findViewById(R.id.title_bottom);
		companyCategoryRl = (RelativeLayout)findViewById(R.id.company_category_rl);
		ownershipPropertyRl = (RelativeLayout)findViewById(R.id.ownership_property_rl);
		areaDistributionRl = (RelativeLayout)findViewById(R.id.area_distribution_rl);
		companyList = (ListView)findViewById(R.id.company_list);
		categoryValue = (TextView)findViewById(R.id.company_category_value);
		propertyValue = (TextView)findViewById(R.id.ownership_property_value);
		areaValue = (TextView)findViewById(R.id.area_distribution_value);
		
		company_category = (TextView)findViewById(R.id.company_category);
		ownership_property = (TextView)findViewById(R.id.ownership_property);
		area_distribution = (TextView)findViewById(R.id.area_distribution);
		
		noDataRl = (RelativeLayout)findViewById(R.id.nodata);
		touziListView = (ExpandableListView)findViewById(R.id.elist);
		
		// Hides the built-in expand arrow.
		touziListView.setGroupIndicator(null);
		
		grlayout = (RelativeLayout)findViewById(R.id.grlayout);
		gtv = (TextView)findViewById(R.id.gtv);
		num = (TextView)findViewById(R.id.num);
		giv = (ImageView)findViewById(R.id.giv);
		shaixuan = (TextView)findViewById(R.id.tv_shaixuan);
		
	}

	@Override
	public void initListener() {
		super.initListener();
		bottomRl.setOnClickListener(this);
		// button_left, button_middle and button_right come from BaseActivity, set up by
		// super.initView.
		button_left.setOnClickListener(this);
		button_middle.setOnClickListener(this);
		button_right.setOnClickListener(this);
		companyCategoryRl.setOnClickListener(this);
		ownershipPropertyRl.setOnClickListener(this);
		areaDistributionRl.setOnClickListener(this);
		touziListView.setOnScrollListener(this);
		grlayout.setOnClickListener(this);		
		
		companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(CompanyListActivity.this,
						CompanyDetailsActivity.class);
				// The footer was added as non-selectable, so clicked positions index baoXianData;
				// the full entity is fetched from CompanyMountData.hmGroup by its indexCompany.
				CompanyEntity ce = CompanyMountData.hmGroup.get(baoXianData.get(arg2).getIndexCompany());
				intent.putExtra("ce", ce);
				intent.putExtra("isFromCompanyList", true);
				// Started for a result so the detail screen can close this list or send a new
				// category back.
				startActivityForResult(intent,TODETAIL);
			}
		});
		
		touziListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {  
			   
            @Override  
            public void onGroupExpand(int groupPosition) {  
            	the_group_expand_position = groupPosition;  
                // The map works as a set of expanded group positions, so count_expand is the
                // number of open groups, which onScroll checks.
                ids.put(groupPosition, groupPosition);  
                count_expand = ids.size();  
            }  
        });  
          
        /** 
         * 关闭列表时将展开标识装为已关闭 
         */  
		touziListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {  
			    
        	@Override  
			public void onGroupCollapse(int groupPosition) {  
				ids.remove(groupPosition);  
				count_expand = ids.size();  
			}  
		});
		
		touziListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {  
			  
			@Override  
			public boolean onChildClick(ExpandableListView arg0, View arg1,  
					int arg2, int arg3, long arg4) {  
				boolean bo = false;  
				Intent intent = new Intent(CompanyListActivity.this, CompanyDetailsActivity.class); 
				String indexCompany = child.get(arg2).get(arg3).getIndexCompany();
				// Returning false for a row without an index leaves the click to default handling;
				// unlike the flat list, the detail screen here is not started for a result.
				if(TextUtils.isEmpty(indexCompany)){
					return bo;
				}
				CompanyEntity ce = CompanyMountData.hmGroup.get(indexCompany);
				intent.putExtra("ce", ce);
				startActivity(intent);
				bo = true;  
				return bo;  
			}  
		});
		
		touziListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Keeps at most one group open. Example: group 0 is open (expandFlag 0) and group
				// 2 is tapped, so 0 collapses, 2 expands and expandFlag becomes 2; tapping 2 again
				// collapses it and resets expandFlag to -1. Returning true stops the view from
				// toggling the group itself.
				if (expandFlag == -1) {  
                    // 展开被选的group  
                    touziListView.expandGroup(groupPosition);  
                    // 设置被选中的group置于顶端  
                    touziListView.setSelectedGroup(groupPosition);  
                    expandFlag = groupPosition;  
                } else if (expandFlag == groupPosition) {  
                    touziListView.collapseGroup(expandFlag);  
                    expandFlag = -1;  
  
                } else {  
                    touziListView.collapseGroup(expandFlag);  
                    // 展开被选的group  
                    touziListView.expandGroup(groupPosition);  
                    // 设置被选中的group置于顶端  
                    touziListView.setSelectedGroup(groupPosition);  
                    expandFlag = groupPosition;  
                }
				return true;
			}
		});
	}

	/**
	 * Set to -1 when no group is open; the group, floating-header and judgeIsTouzilei paths all
	 * keep it in step.
	 */
	private int expandFlag = -1;/** 用于记录上次展开的group 的id*/   
		
	@Override
	public void initData() {
		super.initData();
		// Alpha 204 of 255 makes the bar about 80% opaque.
		bottomRl.setBackgroundColor(Color.argb(204, 51, 90, 129));
		title_txt.setText(getString(R.string.company_list_str)+"("+companyNum+"家"+")");
		// The adapters must exist before setTabHostValue runs, because searchByCondition notifies
		// them and counts through exAdapter.
		bindAdapter();
		setTabHostValue();
		judgeIsTouzilei(getIntent());
	}

	private void judgeIsTouzilei(Intent intent) {
		if(type==0){
			if(baoXianData!=null&&baoXianData.size()==0){
				companyList.setVisibility(View.GONE);
				noDataRl.setVisibility(View.VISIBLE);
			}else{
				companyList.setVisibility(View.VISIBLE);
				noDataRl.setVisibility(View.GONE);
			}
		}else if(type==1){
			if(child!=null&&child.size()==0){
				touziListView.setVisibility(View.GONE);
				noDataRl.setVisibility(View.VISIBLE);
			}else{
				touziListView.setVisibility(View.VISIBLE);
				noDataRl.setVisibility(View.GONE);
				if(intent != null){
					// Example: which = 2 points at resource[2]; if only groups 0 and 2 have
					// companies, groupResource holds those two, so indexOf gives 1.
					int which = intent.getIntExtra("which", -1);
					// "which" is a place in resource, while the list holds only the groups with companies.
					which = which < 0 ? -1 : groupResource.indexOf(resource[which]);
					// -1 means the requested group has no companies, or none was requested, so
					// nothing is expanded.
					if(which!=-1){
						touziListView.expandGroup(which);
						touziListView.setSelectedGroup(which);
						expandFlag = which;
					}
				}
			}
		}
	}
	
	/**
	 * The "flag" extra signals keyword and date filters; isSearch delivers all three filter values
	 * at once, otherwise a single type/subtype pair is applied. A single search then runs with the
	 * result.
	 */
	private void setTabHostValue() {
		if(getIntent()!=null){
			boolean isSearch = getIntent().getBooleanExtra("isSearch", false);
			if(getIntent().getStringExtra("flag")!=null){
				getDataFromIntent(getIntent());
			}
			
			if(isSearch){
				final String category = getIntent().getStringExtra("category");
				final String property = getIntent().getStringExtra("property");
				final String area = getIntent().getStringExtra("area");
				changeCategory(category);
				changeProperty(property);
				changeArea(area);
			}else{
				getTabHostValue(getIntent());
			}
			searchByCondition(mCompanyEntity);
		}
	}
	
	private void searchByCondition(CompanyEntity entity){
		// Grouped mode runs one query per candidate group; flat mode runs one query with a null
		// type.
		if(entity.getSortDesc()!=null&&entity.getSortDesc().startsWith("投")){
			touziListView.setVisibility(View.VISIBLE);
			companyList.setVisibility(View.GONE);
			type = 1;
			
			// The lists are cleared and refilled in place so they stay the same objects that were
			// handed to the adapters in bindAdapter.
			if(child!=null){
				child.clear();
				if(groupResource.size()>0){
					groupResource.clear();
				}
				for(int i=0;i<resource.length;i++){
					List<CompanyEntity> temp = DataUtil.searchCompanyByType(this,entity, getString(resource[i]),beginTime,endTime);
					// Groups with no companies are dropped from both lists together, which keeps
					// the two aligned.
					if(temp!=null&&temp.size()>0){
						groupResource.add(resource[i]);
						child.add(temp);
					}
				}
				exAdapter.notifyDataSetChanged();
			}
			// The title count is the sum over groups. Example: groups with 3, 0 and 2 companies
			// leave two groups and show "(5家)".
			int count = 0;
			for(int i=0;i<exAdapter.getGroupCount();i++){
				count+=exAdapter.getChildrenCount(i);
			}
			title_txt.setText(getString(R.string.company_list_str)+"("+count+"家"+")");
			
		}else{
			touziListView.setVisibility(View.GONE);
			companyList.setVisibility(View.VISIBLE);
			type = 0;
			if(baoXianData!=null){
				baoXianData.clear();
				baoXianData.addAll(DataUtil.searchCompanyByType(this,entity, null,beginTime,endTime));
			}
			baoXianAdapter.notifyDataSetChanged();
			title_txt.setText(getString(R.string.company_list_str)+"("+baoXianData.size()+"家"+")");
		}
	}
	
	private void bindAdapter() {
		// On the first call this creates the lists; on later calls it empties them but keeps the
		// same objects.
		if(baoXianData==null){
			baoXianData = new ArrayList<CompanyEntity>();
		}else{
			baoXianData.clear();
		}
		if(child==null){
			child = new ArrayList<List<CompanyEntity>>();
		}else{
			child.clear();
		}
		if(baoXianAdapter==null){
			baoXianAdapter = new CompanyListBaoXianAdapter(this, baoXianData);
			setCompanyListFooterView();
			companyList.setAdapter(baoXianAdapter);
		}else{
			baoXianAdapter.notifyDataSetChanged();
		}
		if(exAdapter==null){
			// Before any search every candidate group is listed; searchByCondition later trims the
			// list to the non-empty groups.
			for(int i=0;i<resource.length;i++){
				groupResource.add(resource[i]);
			}
			exAdapter = new MyElistAdapter(this, child, groupResource);
			View view = getLayoutInflater().inflate(R.layout.footer, touziListView, false);
			// The footer is added before setAdapter, as older ListView versions require; it is not
			// selectable, so it gets no clicks.
			touziListView.addFooterView(view, null, false);
			touziListView.setAdapter(exAdapter);
		}else{
			exAdapter.notifyDataSetChanged();
		}
	}

	private void setCompanyListFooterView(){
		View view = getLayoutInflater().inflate(R.layout.footer, companyList, false);
		companyList.addFooterView(view, null, false);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_left_linear:
		case R.id.title_Left:
			finish();
			break;
		case R.id.title_right:
			// Passes every current condition along so the search screen opens with them filled in.
			Intent searchIntent = new Intent(this,SearchCompanyActivity.class);
			searchIntent.putExtra("forResult","forResult");
			searchIntent.putExtra("category", categorySearchCondition);
			searchIntent.putExtra("property", propertySearchCondition);
			searchIntent.putExtra("area", areaSearchCondition);
			searchIntent.putExtra("corporateRepresentative", corporateRepresentative);
			searchIntent.putExtra("companyShortDesc", companyShortDesc);
			searchIntent.putExtra("beginTime", beginTime);
			searchIntent.putExtra("endTime", endTime);
			startActivityForResult(searchIntent, KEYWORD);
			break;
		case R.id.company_category_rl:
			Intent selectionIntent = new Intent();
			selectionIntent.setClass(this, CompanySelectionActivity.class);
			selectionIntent.putExtra("type", "category");
			// The current value is passed as subtype so the selection screen can show it.
			selectionIntent.putExtra("subtype", categorySearchCondition);
			startActivityForResult(selectionIntent, CATEGORY);
			break;
		case R.id.ownership_property_rl:
			Intent selectionIntent_ = new Intent();
			selectionIntent_.setClass(this, CompanySelectionActivity.class);
			selectionIntent_.putExtra("type", "property");
			selectionIntent_.putExtra("subtype", propertySearchCondition);
			startActivityForResult(selectionIntent_, PROPERTY);
			break;
		case R.id.area_distribution_rl:
			Intent areaIntent = new Intent();
			areaIntent.setClass(this, AreaCityList.class);
			startActivityForResult(areaIntent, AREA);
			break;
		case R.id.grlayout://浮动组头
			// Resetting expandFlag here keeps the next group tap in line with the collapsed state.
			if(expandFlag!=-1){
				expandFlag = -1;
				grlayout.setVisibility(View.GONE);
				touziListView.collapseGroup(the_group_expand_position);
				// Scrolls the collapsed group back to the top so the list does not jump past it.
				touziListView.setSelectedGroup(the_group_expand_position);
			}
			break;
		case R.id.title_bottom:
			Intent codeIntent = new Intent(this, CodeIntroductionActivity.class);
			startActivity(codeIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the detail screen closes this list as well.
		if(requestCode==TODETAIL&&resultCode==Activity.RESULT_OK){
			finish();
		}else if(requestCode==TODETAIL&&resultCode==CATEGORY){
			getTabHostValue(data);
			mCompanyEntity.setCompanyShortDesc("");
			mCompanyEntity.setCorporateRepresentative("");
			beginTime = "";
			endTime = "";
			searchByCondition(mCompanyEntity);
			judgeIsTouzilei(data);
		}else{
			String value = "";
			// An empty or missing subtype leaves value empty, so none of the single-filter
			// branches changes anything.
			if(data!=null&&!TextUtils.isEmpty(data.getStringExtra("subtype"))){
				value = data.getStringExtra("subtype");
			}
			switch (requestCode) {
			case CATEGORY:
				if(resultCode==Activity.RESULT_OK && !TextUtils.isEmpty(value)){
					changeCategory(value);
				}
				break;
			case PROPERTY:
				if (resultCode == RESULT_OK && !TextUtils.isEmpty(value)) {
					changeProperty(value);
				}
				break;
			case AREA:
				if(resultCode==Activity.RESULT_OK && !TextUtils.isEmpty(value)){
					changeArea(value);
				}
				break;
			case KEYWORD:
				if(data != null){
					if(resultCode==Activity.RESULT_OK ){
						final String category = data.getStringExtra("category");
						final String property = data.getStringExtra("property");
						final String area = data.getStringExtra("area");
						changeCategory(category);
						changeProperty(property);
						changeArea(area);
					}
				}
				break;
			default:
				break;
			}
			// The search runs even when a screen was cancelled, reusing the unchanged filters.
			if(data != null && data.getStringExtra("flag")!=null){
				getDataFromIntent(data);
			}
			searchByCondition(mCompanyEntity);
			judgeIsTouzilei(data);
		}
	}
	
	/**
	 * Applies one filter from a type/subtype pair; a missing part or an unknown type changes
	 * nothing. The local type hides the list-type field.
	 */
	private void getTabHostValue(Intent data){
		if(data!= null){
			String type = data.getStringExtra("type");
			String subtype = data.getStringExtra("subtype");
			if(TextUtils.isEmpty(type)||TextUtils.isEmpty(subtype)){
				return;
			}
			if(type.equals("category")){
				changeCategory(subtype);
			}else if(type.equals("property")){
				changeProperty(subtype);
			}else if(type.equals("area")){
				changeArea(subtype);
			}
		}
	}
	
	private void getDataFromIntent(Intent data){
		// These extras may be null; the dates arrive as from_date and to_date.
		companyShortDesc = data.getStringExtra("companyShortDesc");
		corporateRepresentative = data.getStringExtra("corporateRepresentative");
		beginTime = data.getStringExtra("from_date");
		endTime = data.getStringExtra("to_date");
		
		mCompanyEntity.setCompanyShortDesc(companyShortDesc);
		mCompanyEntity.setCorporateRepresentative(corporateRepresentative);
		
		// A non-empty representative name is handed to both adapters through setGaoliang.
		if(!TextUtils.isEmpty(corporateRepresentative)){
			if(baoXianAdapter!=null){
				baoXianAdapter.setGaoliang(corporateRepresentative);
				baoXianAdapter.notifyDataSetChanged();
			}
			if(exAdapter!=null){
				exAdapter.setGaoliang(corporateRepresentative);
				exAdapter.notifyDataSetChanged();
			}
		}
		if(baoXianAdapter!=null&&exAdapter!=null){
			if(!TextUtils.isEmpty(corporateRepresentative)){
				baoXianAdapter.setShowFaren(true);
				exAdapter.setShowFaren(true);
			}else{
				baoXianAdapter.setShowFaren(false);
				exAdapter.setShowFaren(false);
			}
			// Dates are shown only when both ends of the range are present.
			if(!TextUtils.isEmpty(beginTime)&&!TextUtils.isEmpty(endTime)){
				baoXianAdapter.setShowDate(true);
				exAdapter.setShowDate(true);
			}else{
				baoXianAdapter.setShowDate(false);
				exAdapter.setShowDate(false);
			}
			baoXianAdapter.notifyDataSetChanged();
			exAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the very top there is no group to pin.
		if(firstVisibleItem==0){
			grlayout.setVisibility(View.GONE);
		}
		
		// Flat position of the row at the list's top edge, then split into a group index and a
		// child index; a child of -1 means that row is a group header.
		int npos = view.pointToPosition(0, 0);

		if (npos != AdapterView.INVALID_POSITION) {
			long pos = touziListView.getExpandableListPosition(npos);
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (childPos == -1) {
				View groupView = touziListView.getChildAt(npos
						- touziListView.getFirstVisiblePosition());
				// The header height is measured from a real group row; until one has been seen the
				// height stays 0 and the method returns early.
				indicatorGroupHeight = groupView.getHeight();
			}

			if (indicatorGroupHeight == 0) {
				return;
			}

			// The header shows the name and company count of the group at the top, and appears
			// only while that group is expanded.
			if (count_expand > 0) {
				the_group_expand_position = groupPos;
				giv.setImageResource(R.drawable.neiye_arrow1);
				gtv.setText(getString(groupResource.get(the_group_expand_position)));
				num.setText(""+child.get(the_group_expand_position).size());
				if (the_group_expand_position == groupPos&&touziListView.isGroupExpanded(groupPos)) {
					grlayout.setVisibility(View.VISIBLE);
				} else {
					grlayout.setVisibility(View.GONE);
				}
			}

			if (count_expand == 0) {
				grlayout.setVisibility(View.GONE);
			}
		}

		// Slides the header up as the next group arrives. Example: a header height of 60 and a
		// next group top of 40 give showHeight 40 and topMargin -20, so the header moves up by 20
		// px.
		if (the_group_expand_position != -1) {
			int showHeight = getHeight();
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) grlayout
					.getLayoutParams();
			layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			grlayout.setLayoutParams(layoutParams);
		}
	}

	
	/**
	 * Looks at the row one header height down; if it belongs to another group, its top is the
	 * visible header height, otherwise the full height is used.
	 */
	private int getHeight() {
		int showHeight = indicatorGroupHeight;
		int nEndPos = touziListView.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			long pos = touziListView.getExpandableListPosition(nEndPos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != the_group_expand_position) {
				View viewNext = touziListView.getChildAt(nEndPos
						- touziListView.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}

		}
		return showHeight;

	}
	
	public void getFirstShaiXuan() {
		shaixuan.setBackgroundResource(R.drawable.guide_shaixuan);
		shaixuan.setVisibility(View.VISIBLE);
		// Marked as shown before the user dismisses it; a tap on the overlay hides it and drops
		// its background.
		config.setFirst_shaixuan("1");
		shaixuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shaixuan.setVisibility(View.GONE);
				shaixuan.setBackground(null);
			}
		});
	}
}
