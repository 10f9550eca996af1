/*
 * Overlay placed over an SPView that lets the user choose a line, rectangle or oval drawing tool,
 * draw over the document, clear the drawing and confirm. Each tool button toggles a flag. Choosing
 * a tool creates or reuses that tool's drawing view and stacks it below the button layout, and
 * every child fills the whole group. On confirm, onSaveGraphicAnnot finds the page from the first
 * drawn point or rectangle, adds a line annotation to that page and refreshes it. The buttons and
 * drawing views are then removed and the confirm listener is told.
 */
package com.sydanor.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.sydanor.pdf.core.SPAnnotSubtype;
import com.sydanor.pdf.core.SPAnnotation;
import com.sydanor.pdf.core.SPPage;
import com.sydanor.pdf.graphicannotview.SPDrawLineView;
import com.sydanor.pdf.graphicannotview.SPDrawRectView;
import com.sydanor.pdf.handwriting.SPTimedPoint;
import com.sydanor.pdf.viewer.SPView;

public class SPGraphicAnnotViews extends ViewGroup {
	private Context mContext;
	private ImageButton mConfirmBtn;
	private ImageButton mDrawLineBtn,mDrawRectBtn,mDrawOvalBtn;
	private ImageButton mDeleteBtn;
	private RelativeLayout mLayout;
	private SPDrawLineView mDrawLineView;
	private SPDrawRectView mDrawRectView,mDrawOvalView;
	/**
	 * Optional: it stays null unless setOnClickListener(OnClickConfirmListener) is called, and the
	 * confirm handler checks for null.
	 */
	private OnClickConfirmListener mOnClickConofirm;
	private SPView mDocView;
	/**
	 * Each flag is true while its tool is not the current one, so the next click on that button
	 * selects it; selecting a tool sets its own flag false and the other two true.
	 */
	private boolean drawLineState = true, drawRectState = true,drawOvalState = true;
	/**
	 * The last chosen tool. It stays SP_DRAW_UNSELECT until a tool is chosen.
	 */
	private int mDrawViewType = SP_DRAW_UNSELECT;
	private static final int SP_DRAW_UNSELECT = 0;
	private static final int SP_DRAW_LINE = 1;
	private static final int SP_DRAW_RECT = 2;
	private static final int SP_DRAW_OVAL = 3;
	
	/**
	 * docView supplies the page lookup, the coordinate conversion and the document that receives
	 * the annotation.
	 */
	public SPGraphicAnnotViews(Context context, SPView docView) {
		super(context);
		mContext = context;
		mDocView = docView;
		// Inflated with a null parent, so the XML root's layout parameters are not applied;
		// onLayout sizes the layout to the whole group anyway.
		mLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(SPResource.getIdByName(mContext, "layout", "sp_graphic_annot"), null);
		addView(mLayout);
		initView();
	}
	
	/**
	 * Needs mLayout already inflated; each button is looked up by resource name through SPResource
	 * and gets its listener here.
	 */
	public void initView(){
		mConfirmBtn = mLayout.findViewById(SPResource.getIdByName(mContext, "id", "confirmBtn"));
		mConfirmBtn.setOnClickListener(myClickConfirmListener);
		mDrawLineBtn = mLayout.findViewById(SPResource.getIdByName(mContext, "id", "lineBtn"));
		mDrawLineBtn.setOnClickListener(myClickDrawLineListener);
		mDrawRectBtn = mLayout.findViewById(SPResource.getIdByName(mContext, "id", "rectBtn"));
		mDrawRectBtn.setOnClickListener(myClickDrawRectListener);
		mDrawOvalBtn = mLayout.findViewById(SPResource.getIdByName(mContext, "id", "circleBtn"));
		mDrawOvalBtn.setOnClickListener(myClickDrawOvalListener);
		mDeleteBtn = mLayout.findViewById(SPResource.getIdByName(mContext, "id", "deleteBtn"));
		mDeleteBtn.setOnClickListener(myDeleteListener);
	}
	
	/**
	 * Takes an OnClickConfirmListener, so it overloads rather than overrides
	 * View.setOnClickListener and does not make the group itself clickable.
	 */
	public void setOnClickListener(OnClickConfirmListener l){
		mOnClickConofirm = l;
	}

	private OnClickListener myClickConfirmListener = new OnClickListener() {
		public void onClick(View arg0) {
			System.out.println("=====save 1");
			// Saving runs first because it reads the points and rectangles still held by the
			// drawing views.
			onSaveGraphicAnnot();
			// removeViewInLayout skips the layout request and invalidation that removeView would
			// trigger; the fields still reference the removed views afterwards.
			removeViewInLayout(mLayout);
			// Every drawing view is removed; each exists only after its tool has been chosen.
			if(mDrawLineView != null) removeViewInLayout(mDrawLineView);
			if(mDrawRectView != null) removeViewInLayout(mDrawRectView);
			if(mDrawOvalView != null) removeViewInLayout(mDrawOvalView);
			if(mOnClickConofirm != null){
				mOnClickConofirm.onClickConofirm();
			}
		};
	};
	
	private OnClickListener myDeleteListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the drawn contents are cleared; the views stay attached, and the tool flags and
			// mDrawViewType are unchanged.
			if(mDrawLineView != null) mDrawLineView.clearView();
			if(mDrawRectView != null) mDrawRectView.clearView();
			if(mDrawOvalView != null) mDrawOvalView.clearView();
		}
	};
		
	private OnClickListener myClickDrawLineListener = new OnClickListener() {

		public void onClick(View arg0) {
			// Clicking the tool that is already chosen takes the else branch, which only restores
			// the button image and the flag; the drawing view stays attached and mDrawViewType
			// keeps its value.
			if (drawLineState) {
				mDrawLineBtn.setImageResource(2130837529);
				mDrawRectBtn.setImageResource(2130837530);
				mDrawOvalBtn.setImageResource(2130837526);
				drawLineState = false;
				drawRectState = true;
				drawOvalState = true;
				// The tool's view is made once and kept, so its strokes stay; choosing the tool again
				// moves it to the top.
				if (mDrawLineView == null) mDrawLineView = new SPDrawLineView(mContext);
				else removeView(mDrawLineView);
				// Removing and re-adding mLayout moves it to the end of the child list. This keeps
				// the buttons drawn above the drawing view.
				addView(mDrawLineView);
				removeView(mLayout);
				addView(mLayout);
				mDrawViewType = SP_DRAW_LINE;
			} else {
				mDrawLineBtn.setImageResource(2130837528);
				drawLineState = true;
			}
		}
	};
	
	private OnClickListener myClickDrawRectListener = new OnClickListener() {

		public void onClick(View arg0) {
			if (drawRectState) {
				mDrawRectBtn.setImageResource(2130837531);
				mDrawLineBtn.setImageResource(2130837528);
				mDrawOvalBtn.setImageResource(2130837526);
				drawRectState = false;
				drawLineState = true;
				drawOvalState = true;
				// Rectangles and ovals share SPDrawRectView and differ only in the constructor
				// argument; the same create-once, move-to-top steps as the line tool apply.
				if (mDrawRectView == null) mDrawRectView = new SPDrawRectView(mContext,1);
				else removeView(mDrawRectView);
				addView(mDrawRectView);
				removeView(mLayout);
				addView(mLayout);
				mDrawViewType = SP_DRAW_RECT;
			} else {
				mDrawRectBtn.setImageResource(2130837530);
				drawRectState = true;
			}
		}
	};
	
	private OnClickListener myClickDrawOvalListener = new OnClickListener() {

		public void onClick(View arg0) {
			if (drawOvalState) {
				mDrawOvalBtn.setImageResource(2130837527);
				mDrawLineBtn.setImageResource(2130837528);
				mDrawRectBtn.setImageResource(2130837530);
				drawOvalState = false;
				drawLineState = true;
				drawRectState = true;
				if (mDrawOvalView == null) mDrawOvalView = new SPDrawRectView(mContext,2);
				else removeView(mDrawOvalView);
				addView(mDrawOvalView);
				removeView(mLayout);
				addView(mLayout);
				mDrawViewType = SP_DRAW_OVAL;
			} else {
				mDrawOvalBtn.setImageResource(2130837526);
				drawOvalState = true;
			}
		}
	};
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setVisibility(View.VISIBLE);
			child.layout(0, 0, getWidth(), getHeight());
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The group takes its size from the specs through the default measurement, and each child
		// is measured with the same specs unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	
	public interface OnClickConfirmListener{
		void onClickConofirm();
	}
	
	/**
	 * Nothing is saved when all three views are empty or absent, when no page index is found or
	 * when the line tool was never chosen.
	 */
	private void onSaveGraphicAnnot(){		
		// getPageIndex returns 0 when nothing is drawn, but that case returns at the emptiness
		// check below.
		int page_num = getPageIndex();
		
		if((mDrawLineView == null || mDrawLineView.getPoints().size() ==0)&&(mDrawRectView == null || mDrawRectView.getRects().size() ==0)
				&&(mDrawOvalView == null || mDrawOvalView.getRects().size() ==0)){
			return;
		}
		
		if(page_num<0 || mDrawLineView == null){
			return;
		}
		System.out.println("=====save 2");
		// The bounds are padded by twice the pen width: with pen width 3 and a dirty rect with
		// left 10 and bottom 50, leftDown is (4, 56) in view coordinates before conversion to page
		// user space.
		RectF r = mDrawLineView.getDirtyRect();
		float width = mDrawLineView.getPenWidth();
		float deta = width * 2;
		PointF leftDown = new PointF(r.left - deta, r.bottom + deta);
		PointF rightUp = new PointF(r.right + deta, r.top - deta);
		mDocView.coordinateViewToUser(page_num, leftDown);
		mDocView.coordinateViewToUser(page_num, rightUp);
		//保证 leftDown 的坐标不大于 rightUp 的坐标
		if(leftDown.x > rightUp.x){
			float x = leftDown.x;
			leftDown.x = rightUp.x;
			rightUp.x = x;
		}
		if(leftDown.y > rightUp.y){
			float y = leftDown.y;
			leftDown.y = rightUp.y;
			rightUp.y = y;
		}
		//LineAnnotation 的颜色
		int penColor = Color.RED;
		// Each channel is scaled from 0–255 to 0–1; for red this gives R = 1 and G = B = 0.
		float R = Color.red(penColor)/255f;
		float G = Color.green(penColor)/255f;
		float B = Color.blue(penColor)/255f;
		StringBuilder builder = new StringBuilder("");
		builder.append("q\n");
		
		builder.append(SPTimedPoint.fastFormat(R, 2)).append(" ");
		builder.append(SPTimedPoint.fastFormat(G, 2)).append(" ");
		builder.append(SPTimedPoint.fastFormat(B, 2)).append(" RG\n");
		builder.append(SPTimedPoint.fastFormat(R, 2)).append(" ");
		builder.append(SPTimedPoint.fastFormat(G, 2)).append(" ");
		builder.append(SPTimedPoint.fastFormat(B, 2)).append(" rg\n");
		
		builder.append(" 1 j 1 J\n");  
		for (PointF p : mDrawLineView.getPoints()) {
			builder.append("S f\n");
			builder.append(p.x);
			builder.append(p.y);
			builder.append(" w\n");
		}
		// The annotation is created only when the page object is found, and the page is freed
		// before the document and the view refresh that index.
		SPPage sppage = mDocView.getDocument().getPages().getPage(page_num);
		if(sppage != null){
			SPAnnotation spAnnot = sppage.addAnnotation(SPAnnotSubtype.SP_ANNOT_LINE);
			// The device model name becomes the annotation title before its appearance is
			// regenerated.
			spAnnot.setTitle(Build.MODEL);
			spAnnot.updateAppearance();
			sppage.free();
			mDocView.getDocument().refreshPage(page_num, false);
			mDocView.refresh(page_num);
		}
		System.out.println("=====save 3");
	}
	
	 /** 通过是三种画笔类型中的一种来判断当前页面*/
    private int getPageIndex(){
    	// Precedence is line, then rectangle, then oval: only the first non-empty view counts, and
    	// its first point, or the top-left corner of its first rectangle, picks the page. A
    	// negative result makes onSaveGraphicAnnot skip saving.
    	int page_num = 0;
		  if(mDrawLineView != null && mDrawLineView.getPoints().size()!=0){
			  page_num = mDocView.pageIndexFromPoint(mDrawLineView.getPoints().get(0));
		  }else if(mDrawRectView != null && mDrawRectView.getRects().size()!=0){
			  page_num = mDocView.pageIndexFromPoint(mDrawRectView.getRects().get(0).left,mDrawRectView.getRects().get(0).top);
		  }else if(mDrawOvalView != null && mDrawOvalView.getRects().size()!=0){
			  page_num = mDocView.pageIndexFromPoint(mDrawOvalView.getRects().get(0).left,mDrawOvalView.getRects().get(0).top);
		  } 
		  return page_num;
    }
    
}
