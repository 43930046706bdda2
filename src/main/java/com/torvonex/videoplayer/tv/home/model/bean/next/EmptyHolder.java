/*
 * A placeholder resource of type EMPTY_HOLDER built as a header or a footer; the two differ only
 * by id, and isHeader tests that id.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public class EmptyHolder extends OnlineResource {


    public static EmptyHolder createFooter(){
        EmptyHolder res = new EmptyHolder();
        res.setType(ResourceType.RealType.EMPTY_HOLDER);
        res.setId("emptyHolderFooter");
        // The footer gets the same name as the header, so only the id tells them apart.
        res.setName("emptyHolderHeader");
        return res;
    }

    public static EmptyHolder createHeader(){
        EmptyHolder res = new EmptyHolder();
        res.setType(ResourceType.RealType.EMPTY_HOLDER);
        res.setId("emptyHolderHeader");
        res.setName("emptyHolderHeader");
        return res;
    }


    public boolean isHeader(){
        // Assumes the id was set, as the factory methods do; a null id makes equals throw.
        if(getId().equals("emptyHolderHeader")){
            return true;
        }
        return false;
    }
}
