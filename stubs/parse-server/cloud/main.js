// Cloud functions the app calls (store/PackManager.java).

// A free pack (its id holds "free.", util/PackLabels.isFreePack) asked for without a receipt gets
// its download. A store receipt cannot be checked here, so any receipt is refused with 141, the
// code PurchaseManager treats as a rejected receipt; a paid pack without one is refused the same way.
Parse.Cloud.define('VerifyReceipt', async (request) => {
  const { productID, data, signature } = request.params;
  if (data || signature || !productID || !productID.includes('free.')) {
    throw new Parse.Error(141, 'receipt not verified');
  }
  const download = await new Parse.Query('DownloadPackAndroid')
    .equalTo('productIDGoogle', productID)
    .first({ useMasterKey: true });
  if (!download) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no download for ' + productID);
  }
  return { downloadPack: download.get('downloadPack') };
});

// A limited-time pack was taken: counted on the pack, per store ("Google" from the app).
Parse.Cloud.define('UpdateLimitedTime', async (request) => {
  const { productID, store } = request.params;
  const pack = await new Parse.Query('Pack')
    .equalTo('productIDGoogle', productID)
    .first({ useMasterKey: true });
  if (!pack) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no pack ' + productID);
  }
  pack.increment('limitedTimeDownloads' + store);
  await pack.save(null, { useMasterKey: true });
  return { productID, store, count: pack.get('limitedTimeDownloads' + store) };
});
