/*
 * Compares an old and a new list of service endpoints and reports what was added, what was
 * removed, and which endpoints in both lists have different values for chosen extended-info
 * fields. Membership uses ServiceEndpoint.equals. The class holds no state and only exposes static
 * methods.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperplay.ServiceEndpoint;

import java.util.ArrayList;
import java.util.List;

public class ServiceEndpointDiff {
    private ServiceEndpointDiff() {
    }

    public static List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints) {
        // Works on a copy, so newEndpoints is untouched. For example, old [A,B] and new [B,C] give
        // [C].
        List<ServiceEndpoint> added = new ArrayList<ServiceEndpoint>(newEndpoints);
        added.removeAll(oldEndpoints);
        return added;
    }

    public static List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints) {
        // With old [A,B] and new [B,C] this gives [A].
        List<ServiceEndpoint> removed = new ArrayList<ServiceEndpoint>(oldEndpoints);
        removed.removeAll(newEndpoints);
        return removed;
    }

    public static List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints, String... fields) {
        List<ServiceEndpoint> changed = new ArrayList<ServiceEndpoint>();
        for (ServiceEndpoint newEndpoint: newEndpoints) {
            // Pairs endpoints by equals; if old has duplicates, indexOf takes the first one.
            int indexOfOldEndpoint = oldEndpoints.indexOf(newEndpoint);
            if (indexOfOldEndpoint == -1) {
                continue; // an added endpoint
            }
            ServiceEndpoint oldEndpoint = oldEndpoints.get(indexOfOldEndpoint);
            for (String key : fields) {
                String value1 = oldEndpoint.getExtendedInfo().getValue(key);
                String value2 = newEndpoint.getExtendedInfo().getValue(key);
                if (!checkEquality(value1, value2)) {
                    changed.add(newEndpoint);
                    // A single differing field is enough, and the break keeps an endpoint from
                    // being added twice.
                    break;
                }
            }
        }
        return changed;
    }

    private static boolean checkEquality(String a, String b){
        // Two missing values count as equal, while one missing value counts as a change.
        if (a == null && b == null ){
            return true;
        }
        if (a == null || b == null ){
            return false;
        }
        return a.equals(b);
    }
}
