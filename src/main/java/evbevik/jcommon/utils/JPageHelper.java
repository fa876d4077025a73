/*
 * Pages through a list in fixed-size steps, keeping the current page index between calls. The
 * index starts at -1, before the first page.
 */
package evbevik.jcommon.utils;

import java.util.ArrayList;
import java.util.List;

public class JPageHelper<E> {

	private List<E> list;
	
	private int page;
	private int pageSize; 
	
	public JPageHelper(List<E> list,int pageSize){
		this.list=list;
		this.pageSize=pageSize;
		this.page=-1;
	}
	
	public List<E> getPrevious(){
		List<E> r;
		if(page<=0){
			r=null;			
		}else{
			page--;
			r=new ArrayList<E>();
			for(int i=0;i<pageSize;i++){
				r.add(list.get(page*pageSize+i));
			}
		}
		return r;
	}
	
	/**
	 * With 5 items and pageSize 2, successive calls yield [0,1], [2,3], [4], then null. An empty
	 * list gives one empty page, then null.
	 */
	public List<E> getNext(){
		List<E> r;
		if(page==-1&&list.size()==0){
			page=0;
			r=new ArrayList<E>();
		}else if((page+1)*pageSize<list.size()){
			page++;
			r=new ArrayList<E>();
			for(int i=0;i<pageSize;i++){
				try{
					r.add(list.get(page*pageSize+i));
				}catch(IndexOutOfBoundsException e){
					break;
				}//of try
			}//of for
		}else{
			r=null;
		}//of if
		return r;
	}
	
	
}
