/*
 * Holds the state of one map-layer row in the Airshow Menu: checked, grayed, tab-nav highlight,
 * title and layer type. setLayerType reads the matching layer's current state from StateEngine
 * into mChecked without changing it. setChecked stores the new value and pushes it back through
 * action. The type must be set before setChecked; otherwise the type is still none and action
 * changes nothing. Both switches map each AM_LAYERS value to one Layers value, so a layer added to
 * one switch must also go in the other.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

/**
 * Class to represent a menu item for an Airshow Menu map layer
 * 
 */
public class LayersItem {

		/**
		 * Starts false and is overwritten by setLayerType from StateEngine for every listed layer
		 * type.
		 */
		private boolean mChecked = false;		// the layer is checked or not
	    /**
	     * Stored only. Being grayed does not stop setChecked from pushing the new state to
	     * StateEngine.
	     */
	    private boolean mGrayed;				// the layer grayed out or not
		/**
		 * Stored only; nothing in this class reads it besides its getter.
		 */
		private boolean mTabNavHighlighted = false;
	    
		private String mTitle = "";
		
		/**
		 * While this is none, both switches fall to default, so action sends nothing and
		 * setLayerType leaves mChecked as it was.
		 */
		private ConstantsManager.AM_LAYERS mLayerType = ConstantsManager.AM_LAYERS.none;

		/**
		 * action runs even when the value has not changed, so the same state is sent to
		 * StateEngine again.
		 */
		public void setChecked(boolean checked) {
			mChecked = checked;
			action();
		}

		public boolean isChecked() {
			return mChecked;
		}

		public void setGrayed(boolean grayed) {
			mGrayed = grayed;
		}
		
		public boolean isGrayed() {
			return mGrayed;
		}
		
		public void setTabNavHighlighted(boolean highlightResult) {
			mTabNavHighlighted = highlightResult;
		}

		public boolean isTabNavHighlighted() {
			return mTabNavHighlighted;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			mTitle =  title;
		}
		
	    /**
	     * Only reads from StateEngine and never calls action, so assigning a type does not change
	     * the map. For example, trackline with the Trackline layer active gives mChecked true.
	     */
	    public void setLayerType(ConstantsManager.AM_LAYERS layerType) {
	    	mLayerType = layerType;
	    	switch (mLayerType) {
				case distance_to_poi:
					mChecked = StateEngine.isLayerActive(Layers.DistanceToPOI);
					break;

				case trackline:
					mChecked = StateEngine.isLayerActive(Layers.Trackline);
					break;
					
				case compass:
					mChecked = StateEngine.isLayerActive(Layers.AircraftCompass);
					break;
					
				case hud_overlay:
					mChecked = StateEngine.isLayerActive(Layers.HUDOverlay);
					break;
					
				case night:
					mChecked = StateEngine.isLayerActive(Layers.Night);
					break;
					
				case miqat:
					mChecked = StateEngine.isLayerActive(Layers.Miqat);
					break;
					
				case borders:
					mChecked = StateEngine.isLayerActive(Layers.Borders);
					break;
					
				case north_indicator:
					mChecked = StateEngine.isLayerActive(Layers.NorthIndicator);
					break;
					
				case fodors:
					mChecked = StateEngine.isLayerActive(Layers.Fodors);
					break;
					
				case terrain:
					mChecked = StateEngine.isLayerActive(Layers.Terrain);
					break;
					
				case pn_cities:
					mChecked = StateEngine.isLayerActive(Layers.PN_Cities);
					break;
					
				case pn_capitals:
					mChecked = StateEngine.isLayerActive(Layers.PN_Capitals);
					break;
					
				case pn_land_features:
					mChecked = StateEngine.isLayerActive(Layers.PN_LandFeatures);
					break;
					
				case pn_water_features:
					mChecked = StateEngine.isLayerActive(Layers.PN_WaterFeatures);
					break;
					
				case pn_airports:
					mChecked = StateEngine.isLayerActive(Layers.PN_Airports);
					break;
					
				// Covers none and any AM_LAYERS value not listed above; mChecked keeps its
				// previous value.
				default:
					break;
				}
	    }

		/**
		 * Sends mChecked to StateEngine for the Layers value matching mLayerType. It is public, so
		 * a caller can reapply the current state without changing it.
		 */
		public void action() {
			switch (mLayerType) {
			case distance_to_poi:
				StateEngine.activateLayer(Layers.DistanceToPOI, mChecked);
				break;
				
			case trackline:
				StateEngine.activateLayer(Layers.Trackline, mChecked);
				break;
				
			case compass:
				StateEngine.activateLayer(Layers.AircraftCompass, mChecked);
				break;
				
			case hud_overlay:
				StateEngine.activateLayer(Layers.HUDOverlay, mChecked);
				break;
				
			case night:
				StateEngine.activateLayer(Layers.Night, mChecked);
				break;
				
			case miqat:
				StateEngine.activateLayer(Layers.Miqat, mChecked);
				break;
				
			case borders:
				StateEngine.activateLayer(Layers.Borders, mChecked);
				break;
				
			case north_indicator:
				StateEngine.activateLayer(Layers.NorthIndicator, mChecked);
				break;
				
			case fodors:
				StateEngine.activateLayer(Layers.Fodors, mChecked);
				break;
				
			case terrain:
				StateEngine.activateLayer(Layers.Terrain, mChecked);
				break;
				
			case pn_cities:
				StateEngine.activateLayer(Layers.PN_Cities, mChecked);
				break;
				
			case pn_capitals:
				StateEngine.activateLayer(Layers.PN_Capitals, mChecked);
				break;
				
			case pn_land_features:
				StateEngine.activateLayer(Layers.PN_LandFeatures, mChecked);
				break;
				
			case pn_water_features:
				StateEngine.activateLayer(Layers.PN_WaterFeatures, mChecked);
				break;
				
			case pn_airports:
				StateEngine.activateLayer(Layers.PN_Airports, mChecked);
				break;
				
			// With no match, no layer is activated or deactivated.
			default:
				break;
			}
		}
	}
