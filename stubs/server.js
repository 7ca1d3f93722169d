// Stand-in for the app's backend, which can't be had here: node stubs/server.js [port]
const http = require('http'), fs = require('fs');
const labels = [{id: '12', name: 'Games'}, {id: '13', name: 'Tools'}];
const apps = {12: [{id: '1', name: 'Chess'}, {id: '2', name: 'Go'}], 13: [{id: '3', name: 'Notes'}]};
const ads = [{id: '9', name: 'Spring sale'}];
const counts = {}, reports = [];

http.createServer((req, res) => {
  const url = new URL(req.url, `http://${req.headers.host}`), q = Object.fromEntries(url.searchParams);
  const base = url.origin + '/', key = q.aid + '/' + q.type;
  if (url.pathname == '/ad.png') return res.end(fs.readFileSync(__dirname + '/ad.png'));
  const list = items => ({list: items.map(app => ({...app, img: base + 'ad.png', androidUrl: base + 'app/' + app.id}))});
  const answers = {
    host: () => ({url: base}),
    start: () => list(ads),
    lable: () => labels,
    home: () => list(Object.values(apps).flat()),
    update: () => ({versionCode: 10, versionName: '1.1.9', url: base + 'app.apk'}),
    apps: () => apps[q.cid] && list(apps[q.cid]),
    count: () => counts[key] = (counts[key] || 0) + 1,
    install: () => reports.push(q) && reports.filter(r => r.packet == q.packet).length,
  };
  const answer = answers[url.pathname.slice(1)], data = answer && answer();
  res.end(JSON.stringify(data ? {code: 200, msg: 'ok', data} : {code: 404, msg: 'not found: ' + req.url}));
}).listen(+process.argv[2] || 8080, 'localhost');
