// The app id and client key the app sends (res/values/strings_parse.xml: parse_key, parse_secret),
// and a master key that only this machine's seed script and ParseBackendTest use.
module.exports = {
  appId: 'emojitap-local',
  clientKey: 'emojitap-local-client',
  masterKey: 'emojitap-local-master',
};
