-- Podcast database (NGPodcastProvider). Runs at every open, so each statement must succeed on an
-- existing database. Writes go to the tables, reads to the *Detail views. An episode is unlistened
-- until it has been played once (PlayCount).
CREATE TABLE IF NOT EXISTS Podcast (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, TitlePrefix TEXT, Description TEXT, Author TEXT, ImageUri TEXT, ArtworkPath TEXT, FeedUrl TEXT NOT NULL UNIQUE, Link TEXT, Featured INTEGER NOT NULL DEFAULT 0, LastUpdate INTEGER NOT NULL DEFAULT 0, NextUpdate DATETIME, Username TEXT, Password TEXT);
CREATE TABLE IF NOT EXISTS Episode (_id INTEGER PRIMARY KEY AUTOINCREMENT, PodcastId INTEGER NOT NULL REFERENCES Podcast(_id), Title TEXT, TitlePrefix TEXT, Description TEXT, SourceUri TEXT NOT NULL, Guid TEXT, Type TEXT, Size INTEGER NOT NULL DEFAULT 0, Duration INTEGER NOT NULL DEFAULT 0, PublicationDate INTEGER NOT NULL DEFAULT 0, Location TEXT, PartialLocation TEXT, Pinned INTEGER NOT NULL DEFAULT 0, IsNew INTEGER NOT NULL DEFAULT 0, Rating INTEGER NOT NULL DEFAULT 0, PlayCount INTEGER NOT NULL DEFAULT 0, LastPlayPosition INTEGER NOT NULL DEFAULT 0, FurthestPlayPosition INTEGER NOT NULL DEFAULT 0);
CREATE INDEX IF NOT EXISTS EpisodePodcastIndex ON Episode (PodcastId);
CREATE INDEX IF NOT EXISTS EpisodeSourceIndex ON Episode (SourceUri);
CREATE TABLE IF NOT EXISTS Subscription (_id INTEGER PRIMARY KEY AUTOINCREMENT, PodcastId INTEGER NOT NULL UNIQUE REFERENCES Podcast(_id), DateAdded INTEGER);
CREATE TABLE IF NOT EXISTS SearchHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, SearchTerms TEXT, CategoryId TEXT, SearchTime INTEGER);
CREATE TABLE IF NOT EXISTS SearchResult (_id INTEGER PRIMARY KEY AUTOINCREMENT, SearchId INTEGER NOT NULL REFERENCES SearchHistory(_id) ON DELETE CASCADE, PodcastId INTEGER NOT NULL REFERENCES Podcast(_id));
CREATE TABLE IF NOT EXISTS RelatedPodcasts (_id INTEGER PRIMARY KEY AUTOINCREMENT, Podcast1Id INTEGER NOT NULL, Podcast2Id INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS PropertyRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, Key TEXT NOT NULL UNIQUE, Value TEXT);
CREATE TRIGGER IF NOT EXISTS SearchHistoryDelete AFTER DELETE ON SearchHistory BEGIN
  DELETE FROM SearchResult WHERE SearchId = old._id;
END;
CREATE VIEW IF NOT EXISTS PodcastDetail AS SELECT Podcast.*, IFNULL(TitlePrefix, '') || IFNULL(Title, '') AS FullTitle, (SELECT COUNT(*) FROM Subscription s WHERE s.PodcastId = Podcast._id) AS SubscriptionCount, (SELECT COUNT(*) FROM Episode e WHERE e.PodcastId = Podcast._id AND e.Location IS NOT NULL) AS DownloadedCount, (SELECT COUNT(*) FROM Episode e WHERE e.PodcastId = Podcast._id AND e.PartialLocation IS NOT NULL) AS DownloadingCount, (SELECT COUNT(*) FROM Episode e WHERE e.PodcastId = Podcast._id) AS EpisodeCount, (SELECT COUNT(*) FROM Episode e WHERE e.PodcastId = Podcast._id AND e.IsNew != 0) AS NewCount, (SELECT COUNT(*) FROM Episode e WHERE e.PodcastId = Podcast._id AND e.PlayCount = 0) AS UnlistenedCount, (SELECT COUNT(*) FROM Episode e WHERE e.PodcastId = Podcast._id AND e.PlayCount = 0 AND e.Location IS NOT NULL) AS UnlistenedDownloadedCount, (SELECT COUNT(*) FROM SearchResult r WHERE r.PodcastId = Podcast._id) AS SearchResultCount FROM Podcast;
CREATE VIEW IF NOT EXISTS EpisodeDetail AS SELECT Episode.*, IFNULL(Episode.TitlePrefix, '') || IFNULL(Episode.Title, '') AS FullTitle, (Episode.PlayCount = 0) AS Unlistened, p.FullTitle AS PodcastTitle, p.ArtworkPath AS PodcastArtworkPath, p.ImageUri AS PodcastArtworkUri, p.SubscriptionCount AS SubscriptionCount FROM Episode JOIN PodcastDetail p ON p._id = Episode.PodcastId;
CREATE VIEW IF NOT EXISTS SearchResultDetail AS SELECT SearchResult._id AS _id, SearchResult.SearchId AS SearchId, SearchResult.PodcastId AS PodcastId, h.SearchTerms AS SearchTerms, h.CategoryId AS CategoryId, p.Title AS Title, p.FullTitle AS FullTitle, p.Description AS Description, p.Author AS Author, p.ImageUri AS ImageUri, p.ArtworkPath AS ArtworkPath, p.FeedUrl AS FeedUrl, p.SubscriptionCount AS SubscriptionCount, p.EpisodeCount AS EpisodeCount FROM SearchResult JOIN PodcastDetail p ON p._id = SearchResult.PodcastId JOIN SearchHistory h ON h._id = SearchResult.SearchId;
-- The orphan clean-up deletes through the podcasts' view.
CREATE TRIGGER IF NOT EXISTS PodcastDetailDelete INSTEAD OF DELETE ON PodcastDetail BEGIN
  DELETE FROM Podcast WHERE _id = old._id;
END;
