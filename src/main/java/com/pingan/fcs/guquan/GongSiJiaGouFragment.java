/*
 * Builds a clickable ownership chart of a company group inside a fragment, reading every company
 * from the shared map CompanyMountData.hmGroup and starting from the entry keyed "0000". The group
 * name sits on top, and below it one row is added for each subsidiary whose relation is 子, 参 or 联
 * and whose level description is 直接. Each row holds hidden horizontal strips for deeper levels,
 * built depth-first by recursive methods. Every row and box carries an ObjectBeforeToNext tree
 * node as its view tag, so click handlers can walk parents and children to show or hide strips.
 * After a touch ends, a handler snaps each strip to a 64 dp grid, and arrow icons appear when a
 * strip holds more than four boxes.
 */
package com.pingan.fcs.guquan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseFragment;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.ControlHorizontalScrollView;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.guquan.entity.CompanyEntity;
import com.pingan.fcs.guquan.entity.Subsidiary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GongSiJiaGouFragment extends BaseFragment {
	boolean bClick = true;
	int num;
	int numThird;
	private TextView text;
	TextView tvCompanyNameSecond;
	TextView tvGroupName;
	View v;
	HasMoreViewGroup hasMoreViewGroup;
	private HasMoreViewGroup beforeHasMoreViewGroup;
	private TextView title_tv;
	private Button title_Left;
	private Button title_right;
	private Button title_wenti;
	private LinearLayout top_left_linear;
	private LinearLayout title_bar;

	/**
	 * Scroll position sampled by the handler; a strip counts as settled only when two samples
	 * taken 200 ms apart match. One value is shared by every strip.
	 */
	private int lastX;

	private List<Subsidiary> groupsubsidiaryList = new ArrayList<Subsidiary>();
	LinearLayout firstViewGroup;
	RelativeLayout secondViewGroup;
	RelativeLayout beforeFirstRlExp;
	RelativeLayout thirdViewGroup;
	RelativeLayout rlLine;
	RelativeLayout rlexp;
	RelativeLayout beforeOpenSecondViewGroup = null;
	ArrayList<RelativeLayout> al;
	List<TextView> listTextSecond;
	// 所有的二级公司
	HashMap<RelativeLayout, List<TextView>> hmSecond = new HashMap<RelativeLayout, List<TextView>>();
	HashMap<RelativeLayout, RelativeLayout> hmFirstLine = new HashMap<RelativeLayout, RelativeLayout>();

	/**
	 * Pixel width of 252 dp, set in onCreate. It centres first-level strips and caps how far right
	 * a deeper strip may start.
	 */
	private int widthSecond;
	/**
	 * Boxes of the second-level companies for the first-level row being built. It is cleared per
	 * row, so positonFloor(List) lays out only that row's boxes.
	 */
	private List<RelativeLayout> RememberSecond = new ArrayList<RelativeLayout>();
	private List<RelativeLayout> RememberThird = new ArrayList<RelativeLayout>();

	/**
	 * Ties an expandable box to its company id, the vertical line under it and the strip it opens;
	 * secondCompanyNamehasThree reads it from a view tag.
	 */
	public class HasMoreViewGroup {
		public String beforeIndexCompanyid;
		public TextView vertical;
		public RelativeLayout nextViewGroup;
	}

	/**
	 * Every view given this listener carries an ObjectBeforeToNext tag, whose company is passed to
	 * the details screen under the key "ce".
	 */
	private View.OnClickListener onIntentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CompanyDetailsActivity.class);
			intent.putExtra("ce", ((GongSiJiaGouFragment.ObjectBeforeToNext) (v.getTag())).cur_ce);
			startActivity(intent);
		}
	};
	/**
	 * Collapses the previously opened group if a different one is tapped. Tapping an open group
	 * closes it; otherwise the box is highlighted, the box, strip and line are stored in
	 * CompanyMountData, and ShowNextCompany starts with the box's screen position and company id.
	 * This handler does not make the strip visible itself.
	 */
	private View.OnClickListener secondCompanyNamehasThree = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (beforeHasMoreViewGroup != null) {
				if (beforeHasMoreViewGroup != ((HasMoreViewGroup) v.getTag())) {
					beforeHasMoreViewGroup.nextViewGroup.setVisibility(View.GONE);
					beforeHasMoreViewGroup.vertical.setVisibility(View.GONE);
				}
			}
			HasMoreViewGroup hasMoreViewGroup = (HasMoreViewGroup) v.getTag();
			beforeHasMoreViewGroup = hasMoreViewGroup;
			if (hasMoreViewGroup.nextViewGroup.getVisibility() == View.VISIBLE) {
				hasMoreViewGroup.nextViewGroup.setVisibility(View.GONE);
				hasMoreViewGroup.vertical.setVisibility(View.GONE);
			} else {
				v.setBackgroundResource(R.drawable.jiagou_dkuang3);
				CompanyMountData.tvCheck = (TextView) v;
				CompanyMountData.nextViewGroup = hasMoreViewGroup.nextViewGroup;
				CompanyMountData.nextLine = hasMoreViewGroup.vertical;
				Intent intent = new Intent(getActivity(), ShowNextCompany.class);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				intent.putExtra("x", location[0]);
				intent.putExtra("y", location[1]);
				intent.putExtra("id", hasMoreViewGroup.beforeIndexCompanyid);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Computed here because the conversion needs the activity's display density.
		widthSecond = Utils.dip2px(getActivity(), 252);

	}

	/**
	 * Node of the chart tree. rlexp and rlLine are set only on first-level nodes, while content is
	 * set only on deeper ones. viewGroup is the hidden strip holding the node's children, and
	 * tvLine is the vertical line under its box. superFather is the first-level row container that
	 * every strip in the branch is appended to.
	 */
	public class ObjectBeforeToNext implements Serializable {
		private static final long serialVersionUID = 1L;
		CompanyEntity cur_ce;
		RelativeLayout rlexp;
		RelativeLayout rlLine;
		RelativeLayout viewGroup;
		TextView tvLine;
		RelativeLayout content;// 当前关联的component
		/**
		 * Holds only children that passed the filter and got a box.
		 */
		ArrayList<ObjectBeforeToNext> childs_obt = new ArrayList<ObjectBeforeToNext>();
		/**
		 * Null for first-level nodes, which stopHor treats as having no parent strip.
		 */
		ObjectBeforeToNext parent_obt;
		LinearLayout superFather;
	}

	/**
	 * Attached to a box's name once that company has at least one child box. goneViewGroup first
	 * hides every sibling branch's strip except this one's. It also hides all lines and all deeper
	 * strips, including this node's descendants. The activity is started on both branches.
	 */
	private View.OnClickListener onHasMoreFloorClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ObjectBeforeToNext objectBeforeToNext = ((ObjectBeforeToNext) v.getTag());
			goneViewGroup(objectBeforeToNext.parent_obt, objectBeforeToNext.cur_ce.getIndexCompany());
			Intent intent = new Intent(getActivity(), ShowNextCompany.class);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			intent.putExtra("x", location[0]);
			intent.putExtra("y", location[1]);
			intent.putExtra("object", objectBeforeToNext.cur_ce);
			// Stored before the visibility test so the started screen always gets this node's
			// strip and line.
			CompanyMountData.nextViewGroup = objectBeforeToNext.viewGroup;
			CompanyMountData.nextLine = objectBeforeToNext.tvLine;
			// When open, closing the strip lets the parent strip's run flag and arrows return.
			// When closed, the parent strip's run flag is cleared and its arrows are hidden, and
			// this strip's boxes are placed under the tapped x position.
			if (objectBeforeToNext.viewGroup.getVisibility() == View.VISIBLE) {
				objectBeforeToNext.tvLine.setVisibility(View.GONE);
				objectBeforeToNext.viewGroup.setVisibility(View.GONE);

				stopHor(objectBeforeToNext.parent_obt, false);
			} else {
				stopHor(objectBeforeToNext.parent_obt, true);
				showLeftRight(objectBeforeToNext);
				positonFloor(objectBeforeToNext.viewGroup, location[0]);
			}

			startActivity(intent);
		}
	};
	/**
	 * Toggles a first-level row's whole strip together with its arrow icon and line. Collapsing
	 * also hides every deeper strip and line in that branch, through goneViewGroup.
	 */
	private View.OnClickListener onVisiableClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ObjectBeforeToNext objectBeforeToNext = ((ObjectBeforeToNext) v.getTag());
			ImageView iv = (ImageView) objectBeforeToNext.rlexp.findViewById(R.id.ivExp);
			if (objectBeforeToNext.viewGroup.getVisibility() == View.VISIBLE) {
				objectBeforeToNext.viewGroup.setVisibility(View.GONE);
				iv.setImageResource(R.drawable.jiagou_arrow3);
				objectBeforeToNext.rlLine.setVisibility(View.GONE);
				goneViewGroup(objectBeforeToNext, "");
			} else {
				objectBeforeToNext.viewGroup.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.jiagou_arrow);
				objectBeforeToNext.rlLine.setVisibility(View.VISIBLE);
				showLeftRight(objectBeforeToNext);
			}
		}
	};

	/**
	 * 控制大于四个按钮
	 */

	private void showLeftRight(ObjectBeforeToNext objectBeforeToNext) {
		// Arrows appear only for more than four boxes. At scroll 0 only the right arrow shows, and
		// near the end only the left one. For example, content 640 px, view 400 px, 30 dp = 60 px
		// gives a threshold of 180, so scroll 200 shows only the left arrow.
		RelativeLayout ontherViewGroup = (RelativeLayout) objectBeforeToNext.viewGroup.findViewById(R.id.ontherViewGroup);
		ImageView ivLeft = (ImageView) objectBeforeToNext.viewGroup.findViewById(R.id.ivLeft);
		ImageView ivRigth = (ImageView) objectBeforeToNext.viewGroup.findViewById(R.id.ivRight);
		ControlHorizontalScrollView hs = (ControlHorizontalScrollView) objectBeforeToNext.viewGroup.findViewById(R.id.hs);
		if (ontherViewGroup.getChildCount() > 4) {
			if (hs.getScrollX() == 0) {
				ivLeft.setVisibility(View.INVISIBLE);
				ivRigth.setVisibility(View.VISIBLE);
			} else if (hs.getScrollX() > ontherViewGroup.getWidth() - hs.getMeasuredWidth() - Utils.dpToPx(getResources(), 30)) {
				ivLeft.setVisibility(View.VISIBLE);
				ivRigth.setVisibility(View.INVISIBLE);
			} else {
				ivLeft.setVisibility(View.VISIBLE);
				ivRigth.setVisibility(View.VISIBLE);
			}
		} else {
			ivLeft.setVisibility(View.INVISIBLE);
			ivRigth.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Builds the whole chart eagerly, before returning the inflated root.
		initAllWidget();
		return v;
	}

	@Override
	public void initView(View view) {
		super.initView(view);

	}

	private void initAllWidget() {
		v = LayoutInflater.from(getActivity()).inflate(R.layout.gongsijiagou, null);
		initView(v);
		initListener();

		// title_txt and button_left are inherited fields, used here only after initView(v) and
		// initListener() have run.
		title_txt.setText(R.string.gongsi_jiagou);

		top_left_linear = (LinearLayout) v.findViewById(R.id.top_left_linear);
		top_left_linear.setOnClickListener(returnClick);
		button_left.setOnClickListener(returnClick);

		title_right = (Button) v.findViewById(R.id.title_right);
		title_right.setOnClickListener(searchClick);
		tvGroupName = (TextView) v.findViewById(R.id.tvGroupName);
		firstViewGroup = (LinearLayout) v.findViewById(R.id.firstViewGroup);
		// Any exception while building is caught and ignored, so the view is still returned with
		// whatever rows were added before it.
		try {
			// Arguments only gate the build; the root company is always looked up by "0000".
			if (this.getArguments() != null) {

				CompanyEntity entity = CompanyMountData.hmGroup.get("0000");
				getSubCompanyJiaGou(entity);

			}
		} catch (Exception e) {

		}

	}

	/*********************************************
	 * 取得二级公司
	 ***************************************/
	private void getSubCompanyJiaGou(CompanyEntity ce) {
		if (ce != null) {
			tvGroupName.setText(ce.getCompanyShortDesc());
			tvGroupName.setOnClickListener(onIntentClick);
			ObjectBeforeToNext objectBeforeToNext = new ObjectBeforeToNext();
			objectBeforeToNext.cur_ce = ce;
			tvGroupName.setTag(objectBeforeToNext);
			for (Subsidiary subFirst : ce.getSubsidiaryList()) {
				getSubCompanyJiaGouFirst(subFirst, 1);
			}

		}
	}

	/*********************************************
	 * 取得第一级
	 ***************************************/
	private void getSubCompanyJiaGouFirst(Subsidiary sub, int floor) {
		// Companies outside the three relation types, missing from the map, or not 直接 are skipped,
		// and no row is made for them.
		if ("子".equals(sub.getCharacter()) || "参".equals(sub.getCharacter()) || "联".equals(sub.getCharacter())) {
			CompanyEntity ceFirst = CompanyMountData.hmGroup.get(sub.getIndexCompany());
			if (ceFirst != null) {
				if ("直接".equals(ceFirst.getMaglevelDesc())) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.companydetail_invest_jiagou_item_clone, null);
					firstViewGroup.addView(view);
					TextView tv = (TextView) view.findViewById(R.id.tvCompanySortName);
					TextView tvCapital = (TextView) view.findViewById(R.id.tvCapital);
					tv.setText(ceFirst.getCompanyShortDesc());
					// Shows the summed stake of all parents from getCapital, whereas deeper boxes
					// show the single stake in their own Subsidiary entry.
					tvCapital.setText(getCapital(sub.getIndexCompany()) + "%");
					RelativeLayout rlexp = (RelativeLayout) view.findViewById(R.id.rlexp);
					RelativeLayout rlLine = (RelativeLayout) view.findViewById(R.id.rlLine);
					LinearLayout superFather = (LinearLayout) view.findViewById(R.id.llFirst);
					ObjectBeforeToNext objectBeforeToNext = new ObjectBeforeToNext();
					objectBeforeToNext.rlexp = rlexp;
					objectBeforeToNext.rlLine = rlLine;
					objectBeforeToNext.superFather = superFather;
					objectBeforeToNext.cur_ce = ceFirst;
					// A null parent marks this node as top level.
					objectBeforeToNext.parent_obt = null;
					rlexp.setTag(objectBeforeToNext);
					rlexp.setOnClickListener(onVisiableClick);
					RememberSecond.clear();

					View viewSeoncd = LayoutInflater.from(getActivity()).inflate(R.layout.companydetail_invest_jiagou_item_clone_second, null);
					objectBeforeToNext.viewGroup = (RelativeLayout) viewSeoncd;
					viewSeoncd.setVisibility(View.GONE);
					// The strip goes into the row container itself, below the row's header views.
					superFather.addView(viewSeoncd);
					ControlHorizontalScrollView ch = (ControlHorizontalScrollView) viewSeoncd.findViewById(R.id.hs);
					// The tag lets the snapping handler find this node's arrows from the scroll
					// view alone.
					ch.setOnTouchListener(onHsTouch);
					ch.setTag(objectBeforeToNext);
					tv.setOnClickListener(onIntentClick);
					tv.setTag(objectBeforeToNext);
					for (Subsidiary subSecond : ceFirst.getSubsidiaryList()) {
						ObjectBeforeToNext child_obt = getSubCompanyJiaGouSecond(subSecond, objectBeforeToNext);
						if (child_obt != null) {
							objectBeforeToNext.childs_obt.add(child_obt);
						}
					}
					// Five boxes or more keep the arrows as inflated, matching the more-than-four
					// rule in showLeftRight.
					if (RememberSecond.size() < 5) {
						viewSeoncd.findViewById(R.id.ivLeft).setVisibility(View.INVISIBLE);
						viewSeoncd.findViewById(R.id.ivRight).setVisibility(View.INVISIBLE);
					}
					positonFloor(RememberSecond);
				}
			}
		}

	}

	/**
	 * 移动
	 * 
	 */
	private View.OnTouchListener onHsTouch = new View.OnTouchListener() {
		// On finger up or cancel, schedules a settle check with message 100 after 200 ms.
		// Returning false leaves normal scrolling to the view.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.sendMessageDelayed(handler.obtainMessage(100, v), 200);
				break;
			default:
				break;
			}
			return false;
		}
	};
	/**
	 * If the scroll position equals the last sample, the strip has settled, so the arrows are
	 * updated and it snaps. Otherwise the new position is stored and checked again 200 ms later.
	 * This repeats until the strip stops moving.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ControlHorizontalScrollView scroller = (ControlHorizontalScrollView) msg.obj;
			if (lastX == scroller.getScrollX()) {
				int x = scroller.getScrollX();
				int perWidth = Utils.dpToPx(getResources(), 64);
				int halfPerWidth = Utils.dpToPx(getResources(), 30);
				ObjectBeforeToNext object = ((ObjectBeforeToNext) scroller.getTag());
				ImageView ivLeft = (ImageView) object.viewGroup.findViewById(R.id.ivLeft);
				ImageView ivRight = (ImageView) object.viewGroup.findViewById(R.id.ivRight);
				// How far the content can scroll; at zero or below the arrows are left as they
				// are.
				int moreLenth = scroller.getChildAt(0).getWidth() - scroller.getMeasuredWidth();
				// The end test runs first, so when moreLenth is below halfPerWidth even position 0
				// passes it and shows only the left arrow.
				if (moreLenth > 0 && lastX > moreLenth - halfPerWidth) {
					ivLeft.setVisibility(View.VISIBLE);
					ivRight.setVisibility(View.INVISIBLE);
				} else if (moreLenth > 0 && lastX == 0) {
					ivLeft.setVisibility(View.INVISIBLE);
					ivRight.setVisibility(View.VISIBLE);
				} else if (moreLenth > 0) {
					ivLeft.setVisibility(View.VISIBLE);
					ivRight.setVisibility(View.VISIBLE);
				}
				// Rounds to the nearest 64 dp step, with the cut at 30 dp rather than half a step.
				// At density 1, x = 100 leaves 36 and snaps to 128, while x = 90 leaves 26 and
				// snaps to 64.
				if (x % perWidth > halfPerWidth) {
					scroller.setScrollX((x / perWidth + 1) * perWidth);
				} else {
					scroller.setScrollX((x / perWidth) * perWidth);
				}
			} else {
				lastX = scroller.getScrollX();
				handler.sendMessageDelayed(handler.obtainMessage(100, scroller), 200);
			}
		}

	};

	/**
	 * Adds a second-level box to the parent's strip and returns its node, or null when the company
	 * is filtered out. A hidden strip is created for the box's own children, and those children
	 * are built by getSubCompanyJiaGouThird.
	 */
	private ObjectBeforeToNext getSubCompanyJiaGouSecond(Subsidiary sub, ObjectBeforeToNext pObject) {
		// 直接公司
		if ("子".equals(sub.getCharacter()) || "参".equals(sub.getCharacter()) || "联".equals(sub.getCharacter())) {
			CompanyEntity ceSecond = CompanyMountData.hmGroup.get(sub.getIndexCompany());
			if (ceSecond == null) {
				return null;
			}
			if ("直接".equals(ceSecond.getMaglevelDesc())) {
				// ViewGroup二级公司ViewGroup
				RelativeLayout ontherViewGroup = (RelativeLayout) pObject.viewGroup.findViewById(R.id.ontherViewGroup);
				// 二级公司
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.companydetail_invest_jiagou_item_second, null);
				ontherViewGroup.addView(view);
				// The expand control of a first-level row is shown here, only once at least one
				// child qualifies.
				pObject.rlexp.setVisibility(View.VISIBLE);
				TextView tvCompanySortName = (TextView) view.findViewById(R.id.tvCompanySortName);
				tvCompanySortName.setText(ceSecond.getCompanyShortDesc() + "\n" + sub.getOwnstckproportion() + "%");
				RelativeLayout rlOtherContent = (RelativeLayout) view.findViewById(R.id.rlOtherContent);
				// Only second-level boxes are recorded, so only they are positioned right after
				// the row is built.
				RememberSecond.add(rlOtherContent);
				ObjectBeforeToNext next = new ObjectBeforeToNext();
				next.superFather = pObject.superFather;
				next.content = rlOtherContent;
				next.parent_obt = pObject;
				next.cur_ce = ceSecond;
				next.tvLine = (TextView) view.findViewById(R.id.tvDownVertical);
				tvCompanySortName.setTag(next);
				View viewSeoncd = LayoutInflater.from(getActivity()).inflate(R.layout.companydetail_invest_jiagou_item_clone_second, null);
				viewSeoncd.setVisibility(View.GONE);
				next.viewGroup = (RelativeLayout) viewSeoncd;
				// Strips are appended to the row container in depth-first order, one after
				// another.
				next.superFather.addView(viewSeoncd);
				ControlHorizontalScrollView ch = (ControlHorizontalScrollView) viewSeoncd.findViewById(R.id.hs);
				ch.setOnTouchListener(onHsTouch);
				ch.setTag(next);
				// Tapping the box opens details; tapping the name does so only once
				// getSubCompanyJiaGouThird rewires it.
				rlOtherContent.setOnClickListener(onIntentClick);
				rlOtherContent.setTag(next);
				for (Subsidiary sub1 : ceSecond.getSubsidiaryList()) {
					// 设置ThirdViewGroup
					ObjectBeforeToNext child_obt = getSubCompanyJiaGouThird(sub1, next);
					if (child_obt != null) {
						next.childs_obt.add(child_obt);
					}

				}

				return next;
			}
		}
		return null;
	}

	/**
	 * @param sub
	 * @param pObject 父级
	 */
	private ObjectBeforeToNext getSubCompanyJiaGouThird(Subsidiary sub, ObjectBeforeToNext pObject) {
		if (sub == null) {
			return null;
		}
		// 设置ThirdViewGroup的子公司
		// 直接公司
		if ("子".equals(sub.getCharacter()) || "参".equals(sub.getCharacter()) || "联".equals(sub.getCharacter())) {
			CompanyEntity ceOther = CompanyMountData.hmGroup.get(sub.getIndexCompany());
			if (ceOther == null) {
				return null;
			}

			if ("直接".equals(ceOther.getMaglevelDesc())) {

				// ViewGroup二级公司ViewGroup
				RelativeLayout ontherViewGroup = (RelativeLayout) pObject.viewGroup.findViewById(R.id.ontherViewGroup);
				// 二级公司
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.companydetail_invest_jiagou_item_second, null);
				ontherViewGroup.addView(view);
				TextView tvCompanySortName = (TextView) view.findViewById(R.id.tvCompanySortName);
				tvCompanySortName.setText(ceOther.getCompanyShortDesc() + "\n" + sub.getOwnstckproportion() + "%");
				RelativeLayout rlOtherContent = (RelativeLayout) view.findViewById(R.id.rlOtherContent);

				// The parent here always comes from this method or getSubCompanyJiaGouSecond, both
				// of which set content.
				TextView ptvCompanySortName = (TextView) pObject.content.findViewById(R.id.tvCompanySortName);
				// Runs once for each qualifying child; repeating it leaves the same background and
				// listener.
				ptvCompanySortName.setBackgroundResource(R.drawable.jiagou_kuang3);
				// 向下箭头
				ptvCompanySortName.setOnClickListener(onHasMoreFloorClick);

				ObjectBeforeToNext next = new ObjectBeforeToNext();
				next.tvLine = (TextView) view.findViewById(R.id.tvDownVertical);
				next.parent_obt = pObject;
				next.cur_ce = ceOther;
				next.content = rlOtherContent;
				next.superFather = pObject.superFather;
				View viewSeoncd = LayoutInflater.from(getActivity()).inflate(R.layout.companydetail_invest_jiagou_item_clone_second, null);
				viewSeoncd.setVisibility(View.GONE);
				next.viewGroup = (RelativeLayout) viewSeoncd;
				next.superFather.addView(viewSeoncd);
				tvCompanySortName.setTag(next);
				ControlHorizontalScrollView ch = (ControlHorizontalScrollView) viewSeoncd.findViewById(R.id.hs);
				ch.setOnTouchListener(onHsTouch);
				ch.setTag(next);
				rlOtherContent.setOnClickListener(onIntentClick);
				rlOtherContent.setTag(next);
				// Recursion goes as deep as the data keeps linking to qualifying companies.
				for (Subsidiary sub1 : ceOther.getSubsidiaryList()) {
					// 设置ThirdViewGroup
					ObjectBeforeToNext child_obt = getSubCompanyJiaGouThird(sub1, next);
					if (child_obt != null) {
						next.childs_obt.add(child_obt);
					}

				}
				return next;
			}
		}
		return null;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel: 252 dp at density 2 gives 504.5,
	 * which becomes 504.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);

	}

	/**
	 * Inverse of dip2px with the same rounding: 100 px at density 1.5 gives 67.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/*********************************************
	 * 隐藏子级视图
	 *****************************************************/
	private void goneViewGroup(ObjectBeforeToNext objectBeforeToNext, String indexCompany) {
		if (objectBeforeToNext.childs_obt != null) {
			for (ObjectBeforeToNext temp_obt : objectBeforeToNext.childs_obt) {
				if (temp_obt != null) {
					if (!temp_obt.cur_ce.getIndexCompany().equals(indexCompany)) {
						if (temp_obt.viewGroup != null) {
							temp_obt.viewGroup.setVisibility(View.GONE);
							ControlHorizontalScrollView hs = (ControlHorizontalScrollView) objectBeforeToNext.viewGroup.findViewById(R.id.hs);
							if (!hs.run) {
								hs.run = true;
							}
						}
					}
				}
				if (temp_obt.tvLine != null) {
					temp_obt.tvLine.setVisibility(View.GONE);
				}
				goneViewGroup(temp_obt, temp_obt.cur_ce.getIndexCompany());
			}
		}
	}

	/**
	 * With true, hides the parent strip's arrows and clears its run flag while a child strip is
	 * opened. With false, restores the arrows from the scroll position and sets the flag again. A
	 * null node or strip does nothing.
	 */
	private void stopHor(ObjectBeforeToNext objectBeforeToNext, boolean stopRun) {
		if (objectBeforeToNext != null && objectBeforeToNext.viewGroup != null) {
			ControlHorizontalScrollView hor = (ControlHorizontalScrollView) objectBeforeToNext.viewGroup.findViewById(R.id.hs);
			ImageView ivLeft = (ImageView) objectBeforeToNext.viewGroup.findViewById(R.id.ivLeft);
			ImageView ivRigth = (ImageView) objectBeforeToNext.viewGroup.findViewById(R.id.ivRight);
			if (stopRun) {
				ivLeft.setVisibility(View.INVISIBLE);
				ivRigth.setVisibility(View.INVISIBLE);
				hor.run = false;
			} else {
				showLeftRight(objectBeforeToNext);
				hor.run = true;
			}

		}
	}

	/**
	 * 二级位置
	 */
	private void positonFloor(List<RelativeLayout> list) {
		int rememberSize = list.size();
		if (rememberSize > 0) {
			for (int i = 0; i < rememberSize; i++) {
				if (rememberSize <= 4) {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					int size = (widthSecond / 2 - Utils.dpToPx(getResources(), rememberSize * 30 + ((rememberSize - 1) * 2)));
					if (size < 0) {
						size = 0;
					}
					rl.leftMargin = size + Utils.dpToPx(getResources(), 64) * i;
					list.get(i).setLayoutParams(rl);
				} else {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rl.leftMargin = Utils.dpToPx(getResources(), 64) * i;
					list.get(i).setLayoutParams(rl);
				}
			}
			// The last box's horizontal line view is hidden, since nothing follows it.
			list.get(rememberSize - 1).findViewById(R.id.tvHorizontal).setVisibility(View.GONE);
		}
	}

	/**
	 * 三级位置
	 */
	private void positonFloor(RelativeLayout list, int coordinate) {
		RelativeLayout list_son = (RelativeLayout) list.findViewById(R.id.ontherViewGroup);
		int rememberSize = list_son.getChildCount();
		if (rememberSize > 0) {
			for (int i = 0; i < rememberSize; i++) {
				if (rememberSize <= 4) {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					int size = (coordinate - Utils.dpToPx(getResources(), rememberSize * 30 + ((rememberSize - 1) * 2) + 37));
					if (size < 0) {
						size = 0;
					}
					if ((size + Utils.dpToPx(getResources(), rememberSize * 60 + ((rememberSize - 1) * 4))) > widthSecond) {
						size = widthSecond - Utils.dpToPx(getResources(), rememberSize * 60 + ((rememberSize - 1) * 4));
					}
					rl.leftMargin = size + Utils.dpToPx(getResources(), 64) * i;
					list_son.getChildAt(i).setLayoutParams(rl);
				} else {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rl.leftMargin = Utils.dpToPx(getResources(), 64) * i;

					list_son.getChildAt(i).setLayoutParams(rl);
				}
			}

			list_son.getChildAt(rememberSize - 1).findViewById(R.id.tvHorizontal).setVisibility(View.GONE);
		}
	}

	/**
	 * 获取股权
	 * 
	 * @param strIndexCompany 公司id
	 */
	private String getCapital(String strIndexCompany) {
		double doubleCapital = 0;
		CompanyEntity ce = CompanyMountData.hmGroup.get(strIndexCompany);

		List<String> listParents = ce.getParentList();
		if (listParents == null) {
			listParents = new ArrayList<String>();
		}
		for (String str : listParents) {
			CompanyEntity ce1 = CompanyMountData.hmGroup.get(str);

			if (ce1 == null || ce1.getIndexCompany().contains("W") || ce1.getIndexCompany().contains("w")) {
				continue;
			}

			List<Subsidiary> listSub = ce1.getSubsidiaryList();
			if (listSub != null) {
				for (Subsidiary sub : listSub) {
					if (strIndexCompany.equals(sub.getIndexCompany())) {
						String strStck = sub.getOwnstckproportion();
						if (strStck != null)
							doubleCapital += Double.parseDouble(strStck);
					}
				}
			}
		}
		return String.format("%.2f", doubleCapital);

	}

	/**
	 * Requires the host to be GuquanMainActivity; going back means clicking its guquanditu_rl
	 * view.
	 */
	private View.OnClickListener returnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GuquanMainActivity gm = (GuquanMainActivity) getActivity();
			gm.guquanditu_rl.callOnClick();
		}
	};
	/**
	 * 查找按钮
	 */
	private View.OnClickListener searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SearchCompanyActivity.class);
			startActivity(intent);
		}
	};
}
