/*
 * Base for the mall's screens: builds a white vertical page with a title bar on top and gives
 * subclasses a hook to add their content beneath it. It expects to be hosted by a
 * NavigationActivity, whose reference it keeps for the title buttons. As a GetDataListener it
 * receives request results, hands successful data to a UI-thread drawing task and failures to an
 * error-dialog task, and manages an optional progress dialog.
 */
package com.alteto.lib.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.httpRequest.GetDataListener;
import com.alteto.lib.mall.view.TitleView;

public class BaseFragment extends Fragment implements GetDataListener{
	
	public static final String TAG = "BaseFragment" ;
	/**
	 * Root view created in onCreateView; null before that.
	 */
	protected LinearLayout fragmentView ;
	protected NavigationActivity navigationActivity ;
	public TitleView titleView ;
	
	  public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        ReLog.d( BaseFragment.TAG , "onAttach" );
	        // The cast requires the host to be a NavigationActivity; any other activity throws
	        // ClassCastException here.
	        navigationActivity =  (NavigationActivity) activity ;
	  }
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        ReLog.d( BaseFragment.TAG , "onCreate" );
	        
	   }
	  @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                Bundle savedInstanceState) {
		  ReLog.d( BaseFragment.TAG , "onCreateView" );
		  fragmentView  =  new LinearLayout(getActivity() ) ;
		  fragmentView.setBackgroundColor( Color.WHITE );
		  fragmentView.setLayoutParams(    new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT  , ViewGroup.LayoutParams.MATCH_PARENT  )  );
		  fragmentView.setOrientation(  LinearLayout.VERTICAL  );
		  
		  // The title bar is always the first child; its height comes from TitleView rather than
		  // from the layout.
		  titleView = new TitleView(  this.getActivity() );
		  ViewGroup.LayoutParams layoutParams =  
		  new ViewGroup.LayoutParams(   ViewGroup.LayoutParams.MATCH_PARENT   ,   titleView.getTitleHeight()      ) ;
		  fragmentView.addView(  titleView ,   layoutParams );
		  // Called after the title is added, so whatever a subclass appends lands below the title.
		  this.onCreatFragmentView( fragmentView );
		  
		  return  fragmentView;
		  
	  }
	 
	 /**
	  * Empty hook; subclasses override it to add their content to the given layout.
	  */
	 public void onCreatFragmentView(   LinearLayout view  ){
		 
	 }
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        ReLog.d( BaseFragment.TAG , "onActivityCreated" );
	 }
	 
	 @Override
	 public void onStart() {
	        super.onStart();
	        ReLog.d( BaseFragment.TAG , "onStart" );
	       
	 }
	  @Override
	  public void onResume() {
	        super.onResume();
	        ReLog.d( BaseFragment.TAG , "onResume" );
	  }
	 public void canvasHandler(){
		 
	 }
	  public void onPause() {
	        super.onPause();
	        ReLog.d( BaseFragment.TAG , "onPause" );
	  }
	  public void onStop() {
		  super.onStop();
	      ReLog.d( BaseFragment.TAG , "onStop" );
	   }
	  @Override
	  public void onDestroyView() {
	        super.onDestroyView();
	        ReLog.d( BaseFragment.TAG , "onDestroyView" );
	     
	  }
	  public void onDestroy() {
		   super.onDestroy();
		   ReLog.d(TAG, "onDestroy" );
	  }
	  public void onDetach() {
		   super.onDetach();
		   ReLog.d( BaseFragment.TAG , "onDetach" );
	  }
	  
	  /**
	   * Needs titleView from onCreateView, so call it only after the view exists. With backOrder
	   * true both buttons are bound to the host activity; with false only the text changes.
	   */
	  public void setTitle( String title ,  boolean backOrder   ){
		  titleView.setTitle(title);
		  if( backOrder ){
			  titleView.setBackButton(  navigationActivity );
			  titleView.setOrderButton( navigationActivity );
		  }
	  }
	  
	  ProgressDialog progressDialog ;
	  public void showProgress( ){
		  // Indeterminate dialog, stored so dismissProgress and onGetData can close it.
		  progressDialog = ProgressDialog.show(this.getActivity(), "Loading...", "Please wait...", true);
	  }
	  
	  
	  /**
	   * Does nothing when no dialog was shown or it is already closed.
	   */
	  public void dismissProgress( ){
		  if(progressDialog != null && progressDialog.isShowing()){
			  progressDialog.dismiss();  
		  } 
	  }
	  
	  public void hideTitle(){
		  titleView.setVisibility( View.GONE ) ;
	  }
	  
	 
	 @Override
	   public void onGetData(GetData data) {
		  ReLog.d( TAG  , "onGetData" );
		  // Only posts the drawing task; the dialog below is closed on the calling thread,
		  // possibly before the task has run.
		  updateCanvas( data );
		  ReLog.d( TAG  , "done updateCanvas" );
		  if( progressDialog != null && progressDialog.isShowing() )
		  progressDialog.dismiss();
	 }
	 
	 @Override
	   public void onFailed(GetData data) {
		  ReLog.d( TAG  , "onGetData" );
		  showErrorMsg( data.alert_msg );
	 }
	 /**
	  * Empty hook for subclasses that draw data into a layout.
	  */
	 public void canvas( LinearLayout view , GetData data ){
		 
	 }
	 /**
	  * When the fragment is detached, getActivity() is null and the data is dropped without
	  * drawing.
	  */
	 public void updateCanvas( GetData data  ){
		 if( this.getActivity() != null )
		 this.getActivity().runOnUiThread(  new  FragmentCanvasTask( this , data  )        );
	 }
	 
	 /**
	  * Same detach rule as updateCanvas: with no activity the message is not shown.
	  */
	 protected void showErrorMsg( String message ){
		 if( this.getActivity() != null )
		 this.getActivity().runOnUiThread(   new  ErrorDialogTask( this , message )   );
	 }
}
