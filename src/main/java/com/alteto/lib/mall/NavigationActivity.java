/*
 * Fragment stack navigation for the mall: one container id, set by the subclass, receives every
 * replace, add and pop, and the Back key is routed through static Params flags to a web back step,
 * a list refresh, a relaunch or an exit dialog. Back is swallowed on key down and handled on key
 * up, after which the flags are reset. Instance state is not saved, so all transactions commit
 * allowing state loss.
 */
package com.alteto.lib.mall;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.alteto.lib.mall.goods.GoodsListFragment;
import com.alteto.lib.mall.webview.GoodsWebviewFragment;

import java.util.List;

public class NavigationActivity extends FragmentActivity {
	
	/**
	 * Container id used by the single-argument helpers; it must be set before they are called.
	 */
	protected int mFragmentDisplayViewId ;
	protected AlertDialog.Builder dialogBuilder ;
	/**
	 * Kept so onDestroy can dismiss it; a dialog still showing when the activity dies would leak
	 * its window.
	 */
	protected AlertDialog dialog ;
	
	protected void setFragmentDisplayViewId( int viewId ){
		ReLog.w( "NavigationActivity"  , "setFragmentDisplayViewId" );
		this.mFragmentDisplayViewId = viewId ;
	}
	
	@Override
	protected void onDestroy() {
		if( dialog != null )
			dialog.dismiss();
	    super.onDestroy();
	}
	
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	/*
	 * root
	 */
	public void setRootFragment( int viewId  ,  Fragment fragment ){
		// Replaces the container's content without adding a back-stack entry, so the new fragment
		// becomes the root that Back cannot undo.
		ReLog.w( "NavigationActivity" , "setRootFragment" );
		FragmentTransaction  transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.replace(   viewId   , fragment ) ;
        transaction.commitAllowingStateLoss();
	}
	
	
	public void setRootFragment( Fragment fragment ){
		setRootFragment( mFragmentDisplayViewId , fragment ) ;
	}
	
	
	/*
	 * fragment
	 */

	protected void addFragmentOnView(   int resId   ,  Fragment fragment ) {
		// Adds on top of the current fragment, which stays in the view, and records a back-stack
		// entry so popFragment removes it.
		ReLog.w( "NavigationActivity" , "addFragmentOnView "  );
		FragmentTransaction  transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.add(  resId   , fragment ) ;
		transaction.addToBackStack(   null   );
        transaction.commitAllowingStateLoss();
	}
	
	public void addFragmentOnView(   Fragment fragment ) {
		ReLog.w( "NavigationActivity" , "addFragmentOnView" );
		addFragmentOnView(   this.mFragmentDisplayViewId   ,  fragment);
	}
	
	protected void pushFragmentOnView(   int resId   ,  Fragment fragment ){
		// Unlike add, the current fragment is replaced; the back-stack entry restores it on pop.
		ReLog.w( "NavigationActivity" , "pushFragmentOnView " );
		FragmentTransaction  transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.replace(  resId   , fragment );
		transaction.addToBackStack(   null  ); 
		transaction.commitAllowingStateLoss();
	}
	
	public void pushFragmentOnView(    Fragment fragment ) {
	    ReLog.w( "NavigationActivity" , "pushFragment" );
		pushFragmentOnView(  this.mFragmentDisplayViewId  ,   fragment );
	}
	
	public void popFragment( ){
		ReLog.w( "NavigationActivity" , "popFragment" );
		// The keyboard is hidden first so it does not stay over the previous page.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if( inputManager != null && getCurrentFocus() != null)
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 

		this.getSupportFragmentManager().popBackStack() ;
	}
	
	public void popToRootFragment( ){
		
		ReLog.w( "NavigationActivity" , "popToRootFragment" );
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if( inputManager != null && getCurrentFocus() != null)
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only the root set by
		// setRootFragment.
		this.getSupportFragmentManager().popBackStack(  null ,FragmentManager.POP_BACK_STACK_INCLUSIVE ) ;
	}

	public Fragment getTopFragment(){
		ReLog.w( "NavigationActivity" , "getTopFragment" );
		FragmentManager fragmentManager = this.getSupportFragmentManager() ;
		List<Fragment> fragments = fragmentManager.getFragments();
		
		if( fragments == null ) {
			return null ;
		}
		
		if( fragments.size() == 1 ){
			return fragments.get( 0);
		}
		
		 // Assumes the fragment list lines up with the back stack, root at index 0 and one entry
		 // per push. Example: root plus two pushes gives count 2 and returns fragments.get(2).
		 return fragments.get( fragmentManager.getBackStackEntryCount() ) ;
		 
	}
	
	public Fragment getBackFragment( ){
		ReLog.w( "NavigationActivity" , "getBackFragment" );
		FragmentManager fragmentManager = this.getSupportFragmentManager() ;
		List<Fragment> fragments = fragmentManager.getFragments();
		// One below the top; with an empty back stack the index is -1 and get throws, so call this
		// only when isOnRootFragment is false.
		return fragments.get( fragmentManager.getBackStackEntryCount() - 1  ) ;
	}
	
	/*
	 * is root
	 */
	public boolean isOnRootFragment(   ){
		
		ReLog.w( "NavigationActivity" ,  "isOnRootFragment "  );
        FragmentManager fm = this.getSupportFragmentManager() ;
        ReLog.w( "NavigationActivity" ,  "getBackStackEntryCount " + fm.getBackStackEntryCount()  );
        // Zero entries means only the root fragment is showing.
        return  (  fm.getBackStackEntryCount() <= 0    );
        
	}
	
	
	public void showExitDialog( ){
		
				
				ReLog.w( "NavigationActivity" , "showExitDialog"  );
				// Not cancelable, so the user must pick exit (FinishActivityListener) or cancel
				// (CancelDialogListener).
				dialogBuilder =  new AlertDialog.Builder(this) 
			       					.setTitle("")    
			       					.setCancelable(false)
				                    .setMessage("確定退出嗎?")
				                    .setPositiveButton("退出",    new FinishActivityListener( this ) )
				                    .setNegativeButton("取消",    new CancelDialogListener(  this ) );  
				 dialog =  dialogBuilder.create() ;
				 dialog.show();
	}
	
	 /*
     * instance state is intentionally not saved
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
   	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
		ReLog.w( "NavigationActivity" , "onKeyDown"  );
		// Back is consumed here so the activity is not finished by default; the real handling
		// happens in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
             
                return true;
        }
        return  super.onKeyDown(keyCode, event);
	}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	 
    	Log.d(  "NavigationActivity" ,  "Parameter.isOtherPage = " + Params.isOtherPage  );
    	// Only Back navigates; other keys keep their default handling and the flags.
    	if (keyCode != KeyEvent.KEYCODE_BACK)
    		return super.onKeyUp(keyCode, event);
    	
    	// Branches are tried in order and only the first match runs. Example: after openOrder sets
    	// isOtherPage, with canBack true and isIconOrder false, Back shows the exit dialog.
    	if(  Params.isOtherPage && Params.canBack  ) {
    		ReLog.d(  "NavigationActivity"  , "isOrderPage" );

    		if( Params.isIconOrder ){
	    		// Finishes this activity and immediately relaunches the goods list through
	    		// HodoMAll.openList, which checks prefix_url first.
	    		this.finish();
	    		HodoMAll hodoMAll = new  HodoMAll( this ) ;
	    		hodoMAll.openList();
    		} else{
    			 this.showExitDialog();
    		}
    	} else if ( this.getTopFragment() instanceof GoodsWebviewFragment &&  !Params.canBack && Params.isOtherPage ) {
        	((GoodsWebviewFragment)this.getTopFragment()).getWebLayout().webViewGoBack();
        }else if ( this.isOnRootFragment() ){
        	ReLog.d(  "NavigationActivity"  , "isOnRootFragment and show Dialog" );
        	 this.showExitDialog();
        }else if (  this.getTopFragment() instanceof GoodsWebviewFragment  && !Params.canBack  ) {
        	ReLog.d( "NavigationActivity"  ,  "topFragment web " );
        	((GoodsWebviewFragment)this.getTopFragment()).getWebLayout().webViewGoBack();
        } else if(    this.getBackFragment() instanceof GoodsListFragment && Params.canBack               ) {
        	ReLog.d(  "NavigationActivity"  , "canBack" );
        	ReLog.d( "NavigationActivity"  ,  "act.getBackFragment() instanceof GoodsListFragment" );
        	GoodsListFragment goodsListFragment =  (   GoodsListFragment)this.getBackFragment() ;
        	// Refreshes the cart count and list data of the list beneath before everything above
        	// it is popped, so the list is current when shown again.
        	goodsListFragment.titleView.rightButton.getCartNum() ;
    		goodsListFragment.requestGoodsListData();
    		this.popToRootFragment() ;
    	 }
    	
    	// Both flags are cleared after every Back key up, so the next press starts from the default
    	// path.
    	Params.isOtherPage = false ;
    	Params.isIconOrder = false ;
    	return super.onKeyUp(keyCode, event);
    }

	 @Override
	    protected void onPause() {
	        super.onPause();
	
	 }
}
