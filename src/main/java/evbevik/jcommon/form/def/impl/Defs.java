/*
 * Keeps the loaded form, table, selector and workflow definitions in four name-keyed maps filled
 * from a folder by DefFileLoader. loadLocalDefs fills the maps, hands every form the shared
 * selector map, then drops tables, selectors and forms that fail DefUtils checks, in that order.
 * reLoadLocalDefs empties everything first, and startMonitorDefFiles reloads forms and tables on a
 * background timer that takes the same lock as both load methods.
 */
package evbevik.jcommon.form.def.impl;

import evbevik.jcommon.form.def.DefFileLoader;
import evbevik.jcommon.form.def.DefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Defs {
	private Timer timer;

	// Synchronized: the monitor's timer thread writes them while other threads read them.
	private Map<String, FormDef> formDefs = Collections.synchronizedMap(new HashMap<String, FormDef>());
	private Map<String, TableDef> tableDefs = Collections.synchronizedMap(new HashMap<String, TableDef>());
	private Map<String, SelectorDef> selectorDefs = Collections.synchronizedMap(new HashMap<String, SelectorDef>());
	private Map<String, WorkflowDef> workflowDefs = Collections.synchronizedMap(new HashMap<String, WorkflowDef>());

	private DefFileLoader defFileLoader;
	public Defs(String folderPath) {
		defFileLoader = new DefFileLoader(folderPath);
	}
	
	private void clear() {
		tableDefs.clear();
		formDefs.clear();
		selectorDefs.clear();
		workflowDefs.clear();
	}
	
	/**
	 * All four maps are emptied and the loader reset before loading, so entries absent from the
	 * new load do not linger.
	 */
	public synchronized void reLoadLocalDefs() {
		clear();
		defFileLoader.reset();
		loadLocalDefs();
	}
	
	public synchronized void loadLocalDefs() {
		defFileLoader.loadFormAndTable(formDefs, tableDefs);
		defFileLoader.loadSelectors(selectorDefs);
		defFileLoader.loadWorkflowDefs(workflowDefs);
		//set selectors for all formDef
		for (Iterator<FormDef> i = formDefs.values().iterator(); i.hasNext();) {
			i.next().setSelectors(selectorDefs);
		}
		// Bad names are gathered first and removed afterwards, since removing from a map while
		// iterating its values throws ConcurrentModificationException; removal uses each def's
		// name as the key.
		List<String> bads = new ArrayList<String>();
		for (TableDef def : tableDefs.values()) {
			if (!DefUtils.checkTableDef(def)) {
				bads.add(def.getName());
			}
		}
		for (String bad : bads) {
			tableDefs.remove(bad);
		}
		bads.clear();
		for (SelectorDef def : selectorDefs.values()) {
			if (!DefUtils.checkSelectoref(def)) {
				bads.add(def.getName());
			}
		}
		for (String bad : bads) {
			selectorDefs.remove(bad);
		}
		// Forms are checked last, against table and selector maps already pruned above.
		bads.clear();
		for (FormDef def : formDefs.values()) {
			if (!DefUtils.checkFormDef(def, tableDefs, selectorDefs)) {
				bads.add(def.getName());
			}
		}
		for (String bad : bads) {
			formDefs.remove(bad);
		}
	}
	
	public Map<String, TableDef> getTableDefs() {
		return tableDefs;
	}
	
	public Map<String, FormDef> getFormDefs() {
		return formDefs;
	}
	
	public Map<String, SelectorDef> getSelectorDefs() {
		return selectorDefs;
	}
	public Map<String, WorkflowDef> getWorkflowDefs() {
		return workflowDefs;
	}

	public TableDef getTableDef(String name) {
		return tableDefs.get(name);
	}
	
	public FormDef getFormDef(String name) {
		return formDefs.get(name);
	}
	
	public SelectorDef getSelectorDef(String name) {
		return selectorDefs.get(name);
	}
	
	public WorkflowDef getWorkflowDef(String name) {
		return workflowDefs.get(name);
	}
	
	/**
	 * Returns a new list of the current values, so later reloads do not change it.
	 */
	public List<TableDef> listTableDefs() {
		List<TableDef> list = new ArrayList<TableDef>();
		list.addAll(tableDefs.values());
		return list;
	}
	
	public List<SelectorDef> listSelectorDefs() {
		List<SelectorDef> list = new ArrayList<SelectorDef>();
		list.addAll(selectorDefs.values());
		return list;
	}
	
	public void startMonitorDefFiles() {
		// A new monitor replaces the earlier one; its daemon thread does not keep the program alive.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		// First run is immediate, then every 300000 ms (five minutes); the task calls only
		// loadFormAndTable, without the selector hookup or checks that loadLocalDefs performs.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (Defs.this) {
					defFileLoader.loadFormAndTable(formDefs,tableDefs);
				}
			}
			
		}, 0, 5*60*1000);
	}
	
	
}
