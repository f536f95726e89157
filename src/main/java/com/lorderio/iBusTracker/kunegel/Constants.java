package com.lorderio.iBusTracker.kunegel;

import com.gallevan.lorderio.core.AbstractConstants;
import com.gallevan.lorderio.core.data.DestSortMode;
import com.gallevan.lorderio.core.data.SearchMode;
import com.gallevan.lorderio.core.data.ServiceSortMode;
import com.gallevan.lorderio.core.data.StopSortMode;

/**
 * Operator-specific values the core reads through AbstractConstants. One instance is installed in
 * kunagel.onCreate through Static.setAbstractConstants.
 */
public class Constants extends AbstractConstants {

	/** -------------------------------------------------------------------------
	 * Constants spécifiques à l'exploitant
	 */

	// URL web service
	@Override public String WS_URL					() { return "http://ws.transit-operator.example/ws.php?module=BTWSPublicJson"	;}

	// Clé d'accès au web service
	@Override public String WS_KEY					() { return "YOUR_WS_KEY" 						;}

	/**  temps d'attente avant abandon de connexion */
	@Override public int WS_CONNECT_TIMEOUT			() { return 30 											;}

	/** Active le cache memoire */
	@Override public boolean ACTIVE_CACHE			() { return true 										;}

	@Override public int TOPOID_VALIDITY			() { return  20 										;}

	/**
	 * Each error code string equals its method name without the WS_ prefix.
	 */
	@Override public String SYSTEM_ERROR			() { return "SYSTEM_ERROR"								;}
	@Override public String CONNECT_ERROR			() { return "CONNECT_ERROR"								;}

	/** Erreur si clé d'accès au web service invalide */
	@Override public String WS_INVALID_APP_KEY		() { return "INVALID_APP_KEY"							;}

	/** erreur si parmètre invalide  */
	@Override public String WS_INVALID_PARAMETER	() { return "INVALID_PARAMETER"							;}

	@Override public String WS_PROCESSING_ERROR		() { return "PROCESSING_ERROR" 							;}
	@Override public String WS_SYSTEM_MAINTENANCE	() { return "SYSTEM_MAINTENANCE"						;}
	@Override public String WS_SYSTEM_OVERLOADED	() { return "SYSTEM_OVERLOADED"							;}

	/** Prefixe des fichiers contenant les objets en cache.  */
	@Override public String CACHE_FILE_PREF			() { return "object_"									;}

	/**  Suffixe de fichier */
	@Override public String CACHE_FILE_SUFF			() { return ".cache"									;}

	/** clé de la version de l'application */
	@Override public String CACHE_APP_VERSION		() { return "app.version"								;}

	/**
	 * Named outside the object_*.cache pattern used for cache files.
	 */
	@Override public String FAVORITES_FILE			() { return "favorites.list"							;}

	/**
	 * Shown instead of a time. It uses the same "mn" unit as DISPLAY_MINUTES, so change both
	 * together.
	 */
	@Override public String TIME_DUE 	() {return "< 2 mn";}

	/** Modes de tri des temps de passage */ 
	@Override public int TIME_SORT_BY_ARRIVAL_TIME	() { return 1;}
	/**
	 * The two sort modes are told apart only by value, so keep them distinct.
	 */
	@Override public int TIME_SORT_BY_SERVICE		() { return 2;}

	/**
	 * Same coordinates as MAP_SEARCH_CENTER_LAT/LONG, but the two are read separately, so moving
	 * the map centre leaves the search centre where it is.
	 */
	@Override public double MAP_CENTER_LAT			() { return 47.989182; }
	@Override public double MAP_CENTER_LONG			() { return  7.315754; }

	/**
	 * A default zoom of 8 shows a wider area than the user zoom of 10. The big-stop zoom of 15 is
	 * closer than both.
	 */
	@Override public int MAP_DEFAUT_ZOOM			() { return  8; }
	@Override public int MAP_USER_DEFAUT_ZOOM		() { return 10; }
	@Override public int MAP_SELECTED_BUSSTOP_ZOOM	() { return 10; }

	@Override public int MAP_BIG_BUSSTOP_ZOOM		() { return 15; }

	/**  le zoom ou l'on passe en mode regroupement de stations */
	@Override public int MAP_BUSSTOP_GROUP_ZOOM_INCREASE() { return 2;}

	/**  nombre de stations à partir duquel on passe en mode regroupement */
	@Override public int MAP_BUSTOP_GROUP_NB() {return 20; }

	/**  nombre de lignes affichées dans les bulles de la carte */
	@Override public int MAP_SERVICE_SHOW_NB		() { return 5; }

	// centre l'écran sur Mulhouse à la recherche
	@Override public double MAP_SEARCH_CENTER_LAT	() { return 47.989182; }
	@Override public double MAP_SEARCH_CENTER_LONG	() { return  7.315754; }
	
	/**  delta à (nord, est) d'où démarre la recherche */
	@Override public double MAP_SEARCH_DELTA_NE		() { return 0.6; }

	/**  delta à (sud, ouest) d'où démarre la recherche */
	@Override public double MAP_SEARCH_DELTA_SW		() { return 1.0; }

	/** suffixe de nom ajouté à la recherche issue de la recherche rapide (! concatenation String) */
	// laisser un suffixe si votre application se limite à une ville
	// spécifier null sinon
	@Override public String MAP_SEARCH_SUFIXE		() { return "Mulhouse"; }

	// mode de recherche par défaut
	@Override public SearchMode QUICK_SEARCH_MODE	() { return SearchMode.NAME	  ; }

	@Override public int AUTO_COMPLETE_LIMIT			() { return 10000           ; }

	// postfixe à concatener à chaque temps de passage 
	@Override public String DISPLAY_MINUTES			() { return " mn"; }

	/** Tris par défaut des arrêts, lignes et destinations */
	@Override public StopSortMode BUS_STOP_SORT		() { return StopSortMode.BUS_STOP_NAME; }
	@Override public ServiceSortMode SERVICE_SORT			() { return ServiceSortMode.SERVICE_MNEMO ; }
	@Override public DestSortMode DEST_SORT			() { return DestSortMode.DEST_NAME     ; }
	
}
