-- richie-sqlite-diff-merged: {"previous_issues_hash":"h1"}
INSERT INTO issues (uuid, published_at, name, issue_description, product_name, org_tag, product_tag, is_available_free, master_cover_json, metadata_version, package_version) VALUES ('11111111-0000-4000-8000-000000000005','2024-05-04T06:00:00Z','Daily 4.5.','Saturday','Daily','orga','daily',1,'{"width": 400, "height": 600, "url": "http://stub.server.url/editions/covers/cover.png"}',1,1);
UPDATE meta SET value = 'h2' WHERE key = 'issues_hash';
