/*
 * Plain holder for one carousel item's text, identifiers, image address and link fields; the other
 * classes read title, image_url, mdse_id, action and viewMilliSec.
 */
package com.alteto.lib.frontcover;

public class FrontCoverData {
    public String params  = null; 
    public String content = null;
    public String title   = null;
    public int action;
    public String field_id  = null;    // 分類別標識碼
    public String store_id  = null;    // 單店標識碼
    public String cat_id    = null;    // 商品群組標識碼
    public String mdse_id   = null;    // 商品標識碼
    public String image_url = null;
    
    public String art_url    = null;    // 網址
    public String art_id     = null;    // 文章標識碼
    public String mode       = null;
    public String is_mount   = null;
    
    /**
     * Divided by 1000 into whole seconds wherever it is read, so 3000 gives 3.
     */
    public int viewMilliSec = 3000;
}
