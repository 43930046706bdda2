/*
 * Supplies the ordered host list that the playback switcher rotates through.
 */
package cdn;

import java.util.List;

public interface CdnProvider {
    List<String> getCdnList();
}
