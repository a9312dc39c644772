// Stub local news merge function: the chosen feeds' articles, one feed after another.
function merge(feeds) {
  return feeds.reduce(function (all, articles) { return all.concat(articles); }, []);
}
