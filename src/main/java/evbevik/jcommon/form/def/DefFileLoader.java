/*
 * Scans definition folders for XML files and parses each into the caller's map, keyed by
 * definition name. Every load goes through loadFolder, which lists files by suffix, skips those
 * whose modification time has not advanced since the last load, and picks a parser from the suffix
 * and from which map argument is non-null. The modification-time cache is shared across all loads
 * on one instance until reset. Forms and tables are loaded together so that form fields can then
 * be completed from their tables.
 */
package evbevik.jcommon.form.def;

import evbevik.jcommon.form.def.impl.FormDef;
import evbevik.jcommon.form.def.impl.SelectorDef;
import evbevik.jcommon.form.def.impl.TableDef;
import evbevik.jcommon.form.def.impl.WorkflowDef;
import evbevik.jcommon.utils.JIOUtils;
import evbevik.jcommon.utils.JLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 定义文件加载器
 *
 */
public class DefFileLoader {
	private static final String TAG = "DefFileLoader";
	
	/** 文件夹路径 */
	private String baseFolder;
	
	/** 文件最后修改时间的缓存(提高性能，先比较修改时间，如果没变，就不重新加载) */
	private Map<String,Long> lastModifiedMap = new HashMap<String,Long>();
	
	/**
	 * baseFolder is joined directly to subfolder names, so it must end with a separator: "defs/"
	 * gives "defs/form/".
	 */
	public DefFileLoader(String baseFolder){
		this.baseFolder = baseFolder;
	}
	
	/**
	 * 重置已加载的定义文件的记录。
	 */
	public void reset(){
		// After a reset every file counts as new, so the next load parses all of them again.
		this.lastModifiedMap.clear();
	}
	
	public int loadWorkflowDefs(Map<String,WorkflowDef> workflows){
		return loadFolder(baseFolder + "workflow/",null,null,workflows,null);
	}
	public int loadSelectors(Map<String,SelectorDef> selectors){
		return loadFolder(baseFolder + "selector/",null,null,null,selectors);
	}
	
	/**
	 * Forms and tables are loaded before the merge, which needs both maps filled. A missing folder
	 * counts as -1 in the sum: no form folder plus 3 tables returns 2.
	 */
	public int loadFormAndTable(Map<String,FormDef> formsDef,Map<String,TableDef> tablesDef){
		int r = loadFormsDef(baseFolder + "form/",formsDef);
		int r2 = loadTablesDef(baseFolder + "table/",tablesDef);
		DefUtils.merge(formsDef,tablesDef);
		return r + r2;
	}
	
	/**
	 * 加载
	 * @param path
	 * @param formsDef
	 */
	public int loadFormsDef(String path,Map<String,FormDef> formsDef){
		return loadFolder(path,formsDef,null,null,null);
	}
	
	
	/**
	 * 加载制定文件夹下（*.table.xml结尾）的所有的表定义文件
	 * @return	-1代表加载失败，否则表示加载文件的个数
	 */
	public int loadTablesDef(String path,Map<String,TableDef> tablesDef){
		return loadFolder(path,null,tablesDef,null,null);
	}
	
	/**
	 * 加载定义文件的文件夹中的定义文件（.form.xml,.table.xml,.workflow.xml,.selector.xml文件）
	 * @param path
	 * @param formDefs
	 * @param tablesDef
	 * @param workflowDefs
	 * @param selectors
	 */
	private int loadFolder(String path, Map<String, FormDef> formDefs,
			Map<String, TableDef> tablesDef, Map<String, WorkflowDef> workflowDefs,
			Map<String, SelectorDef> selectors) {
		// A missing path or a plain file returns -1, which callers can tell apart from 0 files
		// loaded.
		File file = new File(path);
		if(file != null && file.exists() && file.isDirectory()){
		}else{
			return -1;
		}
		int updated = 0;
		File[] files = file.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Files with other suffixes are never read or recorded in the cache.
				if (name.endsWith(".form.xml") || name.endsWith(".table.xml")
						|| name.endsWith(".tables.xml") 
						|| name.endsWith(".workflow.xml") 
						|| name.endsWith(".selector.xml")){
					return true;
				}
				return false;
			}
		});
		// listFiles returns null on an I/O error; that counts as nothing loaded.
		if(files == null){
			return updated;
		}			
		
		for(File defFile : files){
			// The time is recorded before parsing, so a file that fails to parse, or is skipped
			// because its map is null, is not tried again until it changes.
			Long lastModified = lastModifiedMap.get(defFile.getAbsolutePath());
			if(lastModified == null){
				lastModifiedMap.put(defFile.getAbsolutePath(), defFile.lastModified());
			}else{
				if(defFile.lastModified() > lastModified){
					lastModifiedMap.put(defFile.getAbsolutePath(), defFile.lastModified());
				}else{
					continue;
				}
			}
		
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(defFile); 
				if(defFile.getName().endsWith(".form.xml") && formDefs != null){
					FormDef def = (FormDef)DefLoader.loadDefObject(inputStream,FormDef.class);
					formDefs.put(def.getName(), def);
				}else if(defFile.getName().endsWith(".table.xml") && tablesDef != null){
					TableDef def = (TableDef)DefLoader.loadDefObject(inputStream,TableDef.class);
					tablesDef.put(def.getName(), def);
				}else if(defFile.getName().endsWith(".selector.xml") && selectors != null){
					SelectorDef def = (SelectorDef)DefLoader.loadDefObject(inputStream,SelectorDef.class);
					selectors.put(def.getName(), def);
				}else{
					// Workflow files are parsed whatever map is given; other kinds whose map is
					// null end here and reach the continue below, uncounted.
					if(defFile.getName().endsWith(".workflow.xml")){
						WorkflowDef def = (WorkflowDef)DefLoader.loadDefObject(inputStream,WorkflowDef.class);
						workflowDefs.put(def.getName(), def);
					}else{
						// No parser here for this kind (.tables.xml): not loaded, so not counted.
						continue;
					}
				}
				// Counts only files parsed and stored; a later file with the same definition name
				// replaces the earlier entry.
				updated ++ ;
			}catch(Exception ex){
				// A failing file is logged and skipped so the rest of the folder still loads; the
				// stream is closed in finally either way.
				JLogUtils.i(TAG,"load",ex);
			}finally{
				JIOUtils.safeClose(inputStream);
			}
		}
		return updated;
	}

}
