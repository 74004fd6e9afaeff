// Stands in for the app's hosted Parse Server: parse-server on a local PostgreSQL, on loopback only.
// Files go to ./files below the folder it is started in (start.sh starts it in its data folder).
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const keys = require('./keys');

const port = Number(process.env.PARSE_PORT || 1337);
const pgPort = Number(process.env.PARSE_PG_PORT || port + 4000);
const serverURL = `http://127.0.0.1:${port}/parse`;

ParseServer.startApp({
  ...keys,
  host: '127.0.0.1',
  port,
  mountPath: '/parse',
  serverURL,
  publicServerURL: serverURL,
  databaseURI: `postgres://postgres@127.0.0.1:${pgPort}/postgres`,
  filesAdapter: new FSFilesAdapter(),
  cloud: path.join(__dirname, 'cloud', 'main.js'),
}).then(() => console.log(`parse-server ready at ${serverURL}/`));
