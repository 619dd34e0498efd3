package unnamed;

/**
 * The playlists as a list.
 */
public class DefaultPlaylistsFragment extends PlaylistsFragment {
}
