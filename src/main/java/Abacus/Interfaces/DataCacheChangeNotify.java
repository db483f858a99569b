package Abacus.Interfaces;

import Abacus.Datacache.DataCache;

/**
 * Told when a data cache is loaded, and of the keys that come with a data cache request.
 */
public interface DataCacheChangeNotify {
	void OnChangeDataCache(DataCache datacache);
	void OnDataCacheRequest(String userDeptKey, String aplKey);
}
